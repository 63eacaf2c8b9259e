/*
 * POSTs a prebuilt JSON body to the push-bind endpoint and parses the reply into a PushBindResult.
 * Unlike BaseAuthApiReq, it accepts any token, including none, and adds X-Auth-Token only when
 * Str.isNotEmpty accepts the token.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新推送绑定
 */
public class PutPushBindReq extends BaseApiReq<PushBindResult> {

    private String auth_token;

    public PutPushBindReq(String auth_token, String body, Response.Listener listener, Response.ErrorListener errorListener) {
        super(ApiClient.API_PUT_PUSH_BIND, body, listener, errorListener);

        this.auth_token = auth_token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers;
        if (Str.isNotEmpty(auth_token)) {
            // The base map is copied before the put, since it may not be writable; with no token,
            // the base map is returned untouched.
            headers = new HashMap<>(super.getHeaders());
            headers.put("X-Auth-Token", auth_token);
        } else {
            headers = super.getHeaders();
        }
        return headers;
    }

    @Override
    protected PushBindResult parseJSONObject(JSONObject json) {
        return new PushBindResult(json);
    }
}
