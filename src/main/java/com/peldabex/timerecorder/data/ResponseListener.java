/*
 * Volley success listener that branches on the parsed object's success flag: on success it calls
 * handlerData, otherwise it toasts the server message, or a fixed fallback text when that message
 * is null or empty, then calls handlerError, which does nothing unless overridden.
 */
package com.peldabex.timerecorder.data;

import android.widget.Toast;

import com.android.volley.Response;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.po.ResponseJSON;

/**
 * 检测返回的success true or false
 * 错误时提示信息，需要额外处理时重写handlerError
 */
public abstract class ResponseListener<T> implements Response.Listener<T> {
    @Override
    public void onResponse(T t) {
        // T must be a ResponseJSON type at runtime; otherwise this cast throws ClassCastException.
        ResponseJSON responseJSON = (ResponseJSON) t;
        if (responseJSON.isSuccess()) {
            handlerData(t);
        } else {
            if (responseJSON.getMsg() != null && responseJSON.getMsg().length() != 0)
                Toast.makeText(AppData.getContext(), responseJSON.getMsg(), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(AppData.getContext(), "服务器接口异常，请联系管理员", Toast.LENGTH_SHORT).show();
            handlerError(responseJSON);
        }
    }

    public abstract void handlerData(T t);

    public void handlerError(ResponseJSON responseJSON) {

    }

}
