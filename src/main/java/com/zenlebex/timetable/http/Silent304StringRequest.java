/*
 * StringRequest run at LOW priority whose body is decoded as UTF-8. It keeps its own copy of the
 * error listener so parsing can tell whether one was given. It logs each parsed response when
 * YoujiaLog.DEBUG is set.
 */
package com.zenlebex.timetable.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.UnsupportedEncodingException;

public class Silent304StringRequest extends StringRequest{

    /**
     * Null only when built with a null error listener; that null decides how a 304 is handled.
     */
    private Response.ErrorListener mErrorListener = null;

    public Silent304StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

        mErrorListener = errorListener;
    }

    @Override
    public Request.Priority getPriority() {
        // Runs after IMMEDIATE, HIGH and NORMAL requests waiting in the same queue.
        return Request.Priority.LOW;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (YoujiaLog.DEBUG) {
            YoujiaLog.i(getUrl() + " " + response.toString());
        }
        // without an error listener a 304 is reported as an error instead of an empty success
        if (mErrorListener == null && response.notModified) {
            return Response.error(new VolleyError("304 Not Modified"));
        }
        String parsed;
        try {
            parsed = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java must support UTF-8, so this platform-charset fallback is not expected to run.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
