/*
 * POST to the EAS data URL that returns the raw response body as a string. Form params go through
 * getParams. Caching is off and priority is IMMEDIATE, with a 20 second timeout and no retry.
 */
package com.zenlebex.timetable.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.youjia.api.ApiClient;

import java.util.Map;

public class EasDataReq extends StringRequest {
    private Map<String, String> mParams;

    public EasDataReq(
            Map<String, String> params,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener
    ) {
        super(Method.POST, ApiClient.getEasDataUrl(), listener, errorListener);
        Log.i("EasDataReq", "url=" + ApiClient.getEasDataUrl() + ",params=" + params);
        this.mParams = params;
        setShouldCache(false);
        // 20 second timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 0.0F));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes these into the POST body; null sends no body.
        return mParams;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoded with the platform default charset, ignoring any charset in the response headers,
        // unlike BaseReq.
        return Response.success(
                new String(response.data),
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }
}
