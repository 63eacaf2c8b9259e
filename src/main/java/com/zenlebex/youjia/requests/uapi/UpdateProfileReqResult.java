/*
 * Profile update reply: the common fields, the updated Student when present, and the strings
 * listed under updated.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class UpdateProfileReqResult extends BaseApiReqResult {

    public Student student;

    public List<String> updated;

    public UpdateProfileReqResult() {
    }

    public UpdateProfileReqResult(JSONObject json) {
        super(json);

        // An error reply has no "student"; the field then stays null.
        if (json.containsKey("student"))
            this.student = new Student(json.getJSONObject("student"));

        // Never null: a missing or empty array yields an immutable empty list from
        // parseStringArray.
        this.updated = parseStringArray(json.getJSONArray("updated"));
    }


    @Override
    public String toString() {
        return "UpdateProfileReqResult [student=" + student + ", updated="
                + updated + ", ok=" + ok + ", error=" + error + "]";
    }


}
