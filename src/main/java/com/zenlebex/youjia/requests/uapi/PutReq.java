package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

/**
 * Generic request that POSTs a body string to any url and reads only the common result fields; it
 * passes no error listener.
 */
public class PutReq extends BaseApiReq<BaseApiReqResult> {
    public PutReq(String url, String body, Response.Listener<BaseApiReqResult> listener) {
        super(url, body, listener, null);
    }

    @Override
    protected BaseApiReqResult parseJSONObject(JSONObject json) {
        return new BaseApiReqResult(json);
    }

}
