/*
 * Login reply; all parsing comes from LoginedReqResult, which fills the token, expiry and student.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;

public class YoujiaLoginReqResult extends LoginedReqResult {

    public YoujiaLoginReqResult() {
    }

    public YoujiaLoginReqResult(JSONObject json) {
        super(json);
    }

}
