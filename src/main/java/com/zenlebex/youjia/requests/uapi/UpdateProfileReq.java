/*
 * Authorized POST of profile changes to the update-profile endpoint, whose reply becomes an
 * UpdateProfileReqResult. The map constructor serializes its parameters to JSON and delegates to
 * the string one, so both share the 30-character token check.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

import java.util.Map;

/**
 * 更改用户信息
 */
public class UpdateProfileReq extends BaseAuthApiReq {

    public UpdateProfileReq(String auth_token, String body, Response.Listener<? extends BaseApiReqResult> listener, Response.ErrorListener errorListener) {
        super(auth_token, ApiClient.API_UPDATE_PROFILE, body, listener, errorListener);
    }

    public UpdateProfileReq(String auth_token, Map<String, Object> params, Response.Listener<UpdateProfileReqResult> listener, Response.ErrorListener errorListener) {
        this(auth_token, JSON.toJSONString(params), listener, errorListener);
    }

    @Override
    protected UpdateProfileReqResult parseJSONObject(JSONObject json) {
        return new UpdateProfileReqResult(json);
    }
}
