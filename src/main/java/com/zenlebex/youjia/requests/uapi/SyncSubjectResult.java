/*
 * Reply of the subject upload and download requests: the common result fields plus the courses
 * under subjects, which getSubjectList converts to Subject values.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.Course;
import com.zenlebex.timetable.model.Subject;

import java.util.List;

public class SyncSubjectResult extends BaseApiReqResult {

    public List<Course> subjects;

    public SyncSubjectResult(JSONObject json) {
        super(json);

        // Without a subjects key, the list stays null and is passed as null to
        // getSubjectsFromCourses.
        if (json.containsKey("subjects"))
            this.subjects = Course.createCourses(json.getJSONArray("subjects"));

    }

    public List<Subject> getSubjectList() {
        return Course.getSubjectsFromCourses(subjects);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SyncSubjectResult{");
        sb.append("subjects=").append(subjects);
        sb.append(",").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
