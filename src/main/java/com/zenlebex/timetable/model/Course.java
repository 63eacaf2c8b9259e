/*
 * Represents a course and its lessons, converting to and from JSON and from a single Subject.
 * toSubjects expands the course into one Subject per lesson, copying the course fields and each
 * lesson's time and place; getSubjectsFromCourses flattens a list of courses this way.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Course implements JSONable<Course> {
  public long cid;
  public String cno;
  public int term;
  public String name;
  public String teacher;
  public int color;
  public List<Lesson> lessons;

  public Course() {}

	public Course(JSONObject object) {
		cid = object.getLongValue("cid");
		cno = object.getString("cno");
		term = object.getIntValue("term");
		name = object.getString("name");
		teacher = object.getString("teacher");
		color = object.getIntValue("color");
		lessons = Lesson.createLessons(object.getJSONArray("lessons"));
	}

  /**
   * Without a cid the id is 0, and toJson then omits it. The course starts with the single lesson
   * the subject converts into.
   */
  public Course(Subject subject) {
    if (subject.hasCid()) {
      cid = subject.getCid();
    } else {
      cid = 0;
    }
    cno = subject.code;
    term = subject.term;
    name = subject.name;
    teacher = subject.teacherName;
    color = subject.getColor();
    addLesson(subject.toLesson());
  }

  @NonNull
  public static final List<Course> createCourses(JSONArray array) {
		// The empty-array result is Collections.emptyList(), which is immutable, so callers must
		// not add to it.
		List<Course> courses = Collections.emptyList();
    if (array != null && !array.isEmpty()) {
      final int count = array.size();
      courses = new ArrayList<>(count + 2);
      for (int i = 0; i < count; i++) {
        courses.add(new Course(array.getJSONObject(i)));
      }
    }
    return courses;
	}

  public static JSONArray createJSONArrayFromCourses(List<Course> courses) {
    final JSONArray array = new JSONArray();
    if (courses != null && !courses.isEmpty()) {
      for (final Course course : courses) {
        array.add(course.toJson());
      }
    }
    return array;
  }

  @NonNull
  public static List<Subject> getSubjectsFromCourses(List<Course> courses) {
    List<Subject> subjects = Collections.<Subject>emptyList();
    if (courses != null && !courses.isEmpty()) {
      subjects = new ArrayList<>();
      for (final Course course : courses) {
        subjects.addAll(course.toSubjects());
      }
    }
    return subjects;
  }

  private JSONArray createJSONArrayFromLessons() {
    final JSONArray array = new JSONArray();
    if (lessons != null && !lessons.isEmpty()) {
      for (final Lesson lesson : lessons) {
        array.add(lesson.toJson());
      }
    }
    return array;
  }

	public void addLesson(Lesson lesson) {
    // An empty list is replaced too, so an immutable empty list from elsewhere is swapped for a
    // mutable one before adding.
    if (lessons == null || lessons.isEmpty()) {
      lessons = new ArrayList<>();
    }
		lessons.add(lesson);
	}

	@Override
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
    // A cid of 100 or less is left out. Reading it back with getLongValue then gives 0.
    if (cid > 100) {
		  object.put("cid", cid);
    }
		object.put("cno", cno);
		object.put("term", term);
		object.put("name", name);
		object.put("teacher", teacher);
		object.put("color", color);
		object.put("lessons", createJSONArrayFromLessons());
		return object;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Course [cno=");
		builder.append(cno);
		builder.append(", term=");
		builder.append(term);
		builder.append(", name=");
		builder.append(name);
		builder.append(", teacher=");
		builder.append(teacher);
		builder.append(", color=");
		builder.append(color);
		builder.append(", lessons=");
		builder.append(lessons);
		builder.append("]");
		return builder.toString();
	}

  /**
   * lessons must be non-null. A zero colour is replaced by a new one, and the converted colour is
   * written back to this course, so later calls reuse it.
   */
  public List<Subject> toSubjects() {
    final List<Subject> subjects = new ArrayList<>();
    if (color == 0) {
      color = ColorUtils.newColor();
    }
    color = ColorUtils.int2color(color);
    for (final Lesson lesson : lessons) {
      final Subject subject = new Subject();
      subject.yid = cid;
      subject.code = cno;
      subject.setColor(color);
      subject.name = name;
      subject.teacherName = teacher;
      subject.weekday = lesson.weekday;
      subject.oddEvenFlag = lesson.oddEvenFlag;
      subject.weekFrom = lesson.weekFrom;
      subject.weekTo = lesson.weekTo;
      subject.sectionFrom = lesson.sectionFrom;
      subject.sectionTo = lesson.sectionTo;
      subject.term = term;
      subject.location = lesson.location;
      subjects.add(subject);
    }
    return subjects;
  }
}
