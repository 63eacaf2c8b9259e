package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;

public class UploadExamResult extends BaseApiReqResult {

    public long eid;

    public UploadExamResult(JSONObject json) {
        super(json);

        // "exam" is read as a string and parsed again; an error reply has none, and eid stays 0.
        if (json.containsKey("exam"))
            eid = JSONObject.parseObject(json.getString("exam")).getLongValue("id");
    }
}
