// Stand-in for Qiniu's old SDK callback.
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {
    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Exception ex);
}
