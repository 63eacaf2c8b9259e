/*
 * Authorized POST with an empty body to the subject download endpoint, queued at HIGH priority;
 * the reply object becomes a SyncSubjectResult, and a null token or one under 30 characters makes
 * the constructor throw IllegalStateException.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zenlebex.youjia.api.ApiClient;

public class DownloadSubjectsReq extends BaseAuthApiReq<SyncSubjectResult> {

    /**
     * @param auth_token token string for authorization, at least 30 characters long.
     * @param listener
     * @param errorListener
     */
    public DownloadSubjectsReq(String auth_token, Response.Listener<SyncSubjectResult> listener,
                               Response.ErrorListener errorListener) {
        super(auth_token, ApiClient.API_DOWNLOAD_SUBJECTS, "", listener, errorListener);

        setShouldCache(false);

    }

    @Override
    public Priority getPriority() {
        // HIGH places it ahead of NORMAL and LOW requests in Volley's queue, behind IMMEDIATE
        // ones.
        return Priority.HIGH;
    }
    @Override
    protected SyncSubjectResult parseJSONObject(JSONObject json) {
        return new SyncSubjectResult(json);
    }
}
