package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;

public class UploadExamResult extends BaseApiReqResult {

    public long eid;

    public UploadExamResult(JSONObject json) {
        super(json);

        // "exam" is read as a string and parsed again; if it is missing, parseObject returns null
        // and getLongValue throws.
        eid = JSONObject.parseObject(json.getString("exam")).getLongValue("id");
    }
}
