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

        // Assumes "student" is present; if it is missing, getJSONObject gives null and the Student
        // constructor fails.
        this.student = new Student(json.getJSONObject("student"));

        // A missing "updated" key yields an empty list, not null.
        this.updated = parseStringArray(json.getJSONArray("updated"));
    }


    @Override
    public String toString() {
        return "UpdateProfileReqResult [student=" + student + ", updated="
                + updated + ", ok=" + ok + ", error=" + error + "]";
    }


}
