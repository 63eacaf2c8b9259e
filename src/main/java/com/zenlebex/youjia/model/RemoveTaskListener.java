/*
 * Volley listener that removes its RequestTask from the BaseLogin's saved task list once the
 * response reports ok.
 */
package com.zenlebex.youjia.model;

import com.android.volley.Response;
import com.zenlebex.youjia.requests.uapi.BaseApiReqResult;

//用于从Login的TaskList中移除Task
class RemoveTaskListener implements Response.Listener<BaseApiReqResult> {
    BaseLogin login;
    RequestTask requestTask;

    @Override
    public void onResponse(BaseApiReqResult r) {
        if (r.ok) {
            login.removeTask(requestTask);
        }
    }
}
