/*
 * Base for Volley POST requests that send a string map as form parameters and expect a JSON array
 * back. Volley calls getParams to build the body and getHeaders for the headers. On a worker
 * thread, parseNetworkResponse decodes the bytes using the charset from the response headers,
 * parses them as a fastjson array and passes it to the subclass's parseJSONArray. Its value then
 * reaches the listener through deliverResponse, and exceptions raised while parsing become a
 * ParseError.
 */
package com.zenlebex.youjia.requests;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单传输请求基类
 */
public abstract class BaseJSONArrayFormReq<T> extends Request<T> {
    private Response.Listener<T> mListener;
    private Map<String, String> params = null;
    private Map<String, String> headers;

    public BaseJSONArrayFormReq(String url, Map<String, String> params,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        mListener = listener;
    }

    /**
     * Falls back to Volley's default charset when the Content-Type header names none.
     */
    protected static String getContent(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base map is reused only when it has entries; otherwise a fresh HashMap is made, and
        // entries from headers then override keys of the same name.
        Map<String, String> h = super.getHeaders();
        if (h == null || h.isEmpty())
            h = new HashMap<>();

        if (headers != null) {
            h.putAll(headers);
        }
        return h;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    protected abstract T parseJSONArray(JSONArray json);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String content = getContent(response);
            if (YoujiaLog.DEBUG)
                YoujiaLog.i(String.format("FormReq url:%s, response:%s", getUrl(), content));

            JSONArray json = JSON.parseArray(content);
            T data = parseJSONArray(json);
            // Passing a null cache entry means Volley stores nothing for this response.
            result = Response.success(data, null);
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
