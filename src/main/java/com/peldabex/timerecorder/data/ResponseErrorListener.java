/*
 * Volley error listener that first shows the error message as a short toast using AppData's
 * application context, then passes the same error to the subclass's handlerError.
 */
package com.peldabex.timerecorder.data;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;

/**
 * 提示请求错误信息后交给handlerError处理
 */
public abstract class ResponseErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(AppData.getContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
        handlerError(volleyError);
    }

    public abstract void handlerError(VolleyError volleyError);
}
