/*
 * Registration reply; adds nothing to LoginedReqResult, so all parsing is the parent's.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;

public class NormalRegResult extends LoginedReqResult {

    public NormalRegResult() {
    }

    public NormalRegResult(JSONObject json) {
        super(json);
    }

}
