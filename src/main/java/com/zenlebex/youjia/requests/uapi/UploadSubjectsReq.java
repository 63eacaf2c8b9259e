/*
 * Authorized POST of a subject table, serialized from the given JSONObject, to the upload endpoint
 * at HIGH priority; the reply is parsed into a SyncSubjectResult, as in the download request.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

public class UploadSubjectsReq extends BaseAuthApiReq<SyncSubjectResult> {

    /**
     * @param auth_token    token string for authorization, at least 30 characters long.
     * @param requestBody   课程表，包含课程详细信息。JSONObject
     * @param listener
     * @param errorListener
     */
    public UploadSubjectsReq(String auth_token, JSONObject requestBody,
                             Response.Listener<SyncSubjectResult> listener, Response.ErrorListener errorListener) {
        // requestBody must not be null: toJSONString runs before the superclass constructor, which
        // then checks the token length.
        super(auth_token, ApiClient.API_UPLOAD_SUBJECTS,
                requestBody.toJSONString(), listener, errorListener);

        setShouldCache(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected SyncSubjectResult parseJSONObject(JSONObject json) {
        return new SyncSubjectResult(json);
    }
}
