/*
 * POSTs a prebuilt exam body to the exam endpoint and parses the reply into an UploadExamResult
 * carrying the exam id. The token is optional and not length-checked.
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
 * 上传考试信息
 */
public class UploadExamReq extends BaseApiReq<UploadExamResult> {

    private String auth_token;

    public UploadExamReq(String auth_token, String body, Response.Listener listener, Response.ErrorListener errorListener) {
        super(ApiClient.API_PUT_EXAM, body, listener, errorListener);

        this.auth_token = auth_token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers;
        if (Str.isNotEmpty(auth_token)) {
            // With a token, the header map holds only X-Auth-Token and none of the base headers;
            // without one, the base headers are sent unchanged.
            headers = new HashMap<String, String>();
            headers.put("X-Auth-Token", auth_token);
        } else {
            headers = super.getHeaders();
        }
        return headers;
    }

    @Override
    protected UploadExamResult parseJSONObject(JSONObject json) {
        return new UploadExamResult(json);
    }
}
