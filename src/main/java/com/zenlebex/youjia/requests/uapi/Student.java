/*
 * Plain holder for a student record parsed from a reply object and used by the login and profile
 * results; its subjects list also feeds getSubjectList, which converts courses into Subject
 * values.
 */
package com.zenlebex.youjia.requests.uapi;

import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.Course;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.youjia.model.School;

import java.util.List;

/**
 * 学生
 */
public class Student {

    public long sid;

    public String sno;

    public int type;

    public String email;

    public String realname;

    public int sex;

    public int single;

    public String avatar;

    public String bio;

    public School school;

    public List<Course> subjects;

    public long birthday;

    public Student() {
    }

    /**
     * Missing numeric keys read as 0 and missing strings as null; school and subjects are built
     * only when their keys exist, and otherwise stay null.
     */
    public Student(JSONObject json) {
        this.sid = json.getLongValue("sid");
        this.sno = json.getString("sno");
        this.type = json.getIntValue("type");
        this.email = json.getString("email");
        this.realname = json.getString("realname");
        this.sex = json.getIntValue("sex");
        this.single = json.getIntValue("single");
        this.avatar = json.getString("avatar");
        this.bio = json.getString("bio");
        this.birthday = json.getLongValue("birthday");
        if (json.containsKey("school"))
            this.school = new School(json.getJSONObject("school"));
        if (json.containsKey("subjects"))
            this.subjects = Course.createCourses(json.getJSONArray("subjects"));
    }

    public List<Subject> getSubjectList() {
        // subjects may be null here when the reply had no such key; the conversion is left to
        // Course.
        return Course.getSubjectsFromCourses(subjects);
    }

    @Override
    public String toString() {
        // Leaves out sid and type, so two records that differ only there print alike.
        return "Student [sno=" + sno + ", email=" + email + ", realname="
                + realname + ", sex=" + sex + ", single=" + single
                + ", avatar=" + avatar + ", bio=" + bio + ", birthday="
                + birthday + ", school=" + school + ", subjects=" + subjects + "]";
    }


}
