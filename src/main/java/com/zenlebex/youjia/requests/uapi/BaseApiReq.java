/*
 * Base for requests whose body is a JSON string and whose reply is one JSON object. Either
 * constructor hands the body to JsonRequest and turns caching off. parseNetworkResponse decodes
 * the reply with the charset from its headers, parses it with fastjson and passes the object to
 * the subclass's parseJSONObject, whose result goes to the listener. Exceptions from decoding,
 * parsing or the subclass all come back as a ParseError.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * uapi接口请求
 */
public abstract class BaseApiReq<T> extends JsonRequest<T> {

    /**
     * Copied from YoujiaLog.DEBUG when the class loads; being public and non-final, it gates
     * constructor logging separately from response logging, which reads YoujiaLog.DEBUG directly.
     */
    public static boolean DEBUG = YoujiaLog.DEBUG;

    public BaseApiReq(int method, String url, Map<String, Object> requestBody,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The map is serialized here for the body, and the debug line below serializes it a second
        // time just for logging.
        super(method, url, JSON.toJSONString(requestBody), listener, errorListener);
        setShouldCache(false);
        if (DEBUG)
            YoujiaLog.d(String.format("url=%s,requestBody=%s", url, JSON.toJSONString(requestBody)));

    }

    /**
     * Always POST; the body string is sent as given, so callers serialize it themselves.
     */
    public BaseApiReq(String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, requestBody, listener, errorListener);
        setShouldCache(false);
        if (DEBUG)
            YoujiaLog.d(String.format("url=%s,requestBody=%s", url, requestBody));

    }

    protected static String getContent(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }

    protected abstract T parseJSONObject(JSONObject json);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String content = getContent(response);
            if (YoujiaLog.DEBUG)
                YoujiaLog.i(String.format("api url:%s, response:%s", getUrl(), content));

            JSONObject json = JSON.parseObject(content);
            T data = parseJSONObject(json);
            // A null cache entry keeps the reply out of Volley's cache.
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
