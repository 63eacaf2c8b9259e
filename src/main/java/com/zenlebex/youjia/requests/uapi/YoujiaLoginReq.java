/*
 * Login request: POSTs the JSON-serialized parameters without a token at IMMEDIATE priority and
 * parses the reply into a YoujiaLoginReqResult holding the token, expiry and Student.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

import java.util.Map;

public class YoujiaLoginReq extends BaseApiReq<YoujiaLoginReqResult> {

    public YoujiaLoginReq(Map<String, Object> params,
                Response.Listener<YoujiaLoginReqResult> listener, Response.ErrorListener errorListener) {
        super(Method.POST, ApiClient.API_AUTH, params, listener, errorListener);
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    protected YoujiaLoginReqResult parseJSONObject(JSONObject json) {
        return new YoujiaLoginReqResult(json);
    }
}
