/*
 * Registration request: POSTs the JSON-serialized parameters without a token and parses the reply
 * into a NormalRegResult, which carries the same login fields as LoginedReqResult.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

import java.util.Map;

public class NormalRegReq extends BaseApiReq<NormalRegResult> {

    public NormalRegReq(Map<String, Object> params,
                        Response.Listener<NormalRegResult> listener, Response.ErrorListener errorListener) {
        super(Method.POST, ApiClient.API_NORMAL_REG, params, listener, errorListener);
    }

    @Override
    public Priority getPriority() {
        // IMMEDIATE is Volley's highest priority, ahead of the HIGH used by the subject sync
        // requests.
        return Priority.IMMEDIATE;
    }

    @Override
    protected NormalRegResult parseJSONObject(JSONObject json) {
        return new NormalRegResult(json);
    }

}
