/*
 * Volley request that POSTs from both constructors, sends bodyMap as form parameters, and turns
 * the response body into an instance of clazz with Gson before handing it to the listener on
 * delivery. It also carries a session cookie: a response seen while ConstantVar.SESSIONID is unset
 * fills it from the Set-Cookie header, and getHeaders then adds it as a Cookie header to later
 * requests. Charset and JSON syntax failures come back as a ParseError.
 */
package com.peldabex.timerecorder.data;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldabex.timerecorder.util.ConstantVar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> bodyMap = new HashMap<String, String>();

    public GsonRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.clazz = clazz;
    }

    public GsonRequest(String url, Map<String, String> bodyMap, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.clazz = clazz;
        this.bodyMap = bodyMap;
        // Volley's DefaultRetryPolicy with a 20000 ms timeout, 0 retries and multiplier 1.0, so a
        // slow request fails after one attempt; the first constructor keeps Volley's default
        // policy.
        this.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
    }

    public Map<String, String> getBodyMap() {
        return bodyMap;
    }

    public void setBodyMap(Map<String, String> bodyMap) {
        this.bodyMap = bodyMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The cookie is added only once SESSIONID is non-empty; the same headers map is reused on
        // each call, so the entry is overwritten rather than duplicated.
        if (!"".equals(ConstantVar.SESSIONID)) {
            headers.put("Cookie", "ASP.NET_SessionId=" + ConstantVar.SESSIONID);
        }
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return bodyMap;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> result = null;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // 获得服务器端返回的Cookie，以后所有请求都利用它
            if (ConstantVar.SESSIONID == null || (ConstantVar.SESSIONID.length() == 0 && response.headers.containsKey("Set-Cookie"))) {
                ConstantVar.SESSIONID = response.headers.get("Set-Cookie").substring(response.headers.get("Set-Cookie").indexOf("SessionId=") + 10, response.headers.get("Set-Cookie").indexOf(";"));
            }
            result = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
