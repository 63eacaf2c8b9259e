/*
 * POSTs the given parameters, serialized to JSON, to the avatar uptoken endpoint with no auth
 * header, and builds a Cloud.Uptoken from the reply object; it runs at HIGH priority, and a parse
 * failure reaches the error listener as a ParseError.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.util.Cloud;

import java.util.Map;

/**
 * 获取上传头像的uptoken。
 */
public class GetUptokenReq extends BaseApiReq<Cloud.Uptoken> {

    public GetUptokenReq(Map<String, Object> params,
                                 Response.Listener<Cloud.Uptoken> listener, Response.ErrorListener errorListener) {
        super(Method.POST, ApiClient.API_GET_AVATAR_UPTOKEN, params, listener, errorListener);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }
    @Override
    protected Cloud.Uptoken parseJSONObject(JSONObject json) {
        return new Cloud.Uptoken(json);
    }
}
