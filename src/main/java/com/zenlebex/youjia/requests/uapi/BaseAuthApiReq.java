/*
 * POST request that must carry a login token. The constructor rejects a null token or one shorter
 * than 30 characters, and getHeaders always adds X-Auth-Token on top of a copy of the base
 * headers.
 */
package com.zenlebex.youjia.requests.uapi;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 需要登录权限的uapi请求
 */
public abstract class BaseAuthApiReq<T> extends BaseApiReq<T> {

    private String auth_token;

    public BaseAuthApiReq(String auth_token, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
        // The check runs after the superclass has already built and logged the request, so a
        // rejected token still leaves that debug line.
        if (auth_token == null || auth_token.length() < 30)
            throw new IllegalStateException("授权token长度太短了 ");

        this.auth_token = auth_token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // copy, since the default headers map may be immutable
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("X-Auth-Token", auth_token);
        return headers;
    }
}
