/*
 * Holds one exam's details and derives labels and a CET type from them. The setters for date,
 * times, location, name and remarks set a dirty flag only when the value changes, and refresh()
 * clears it. Remarks are kept as JSON text, and a parsed list is cached beside it. setRemarks
 * drops that cache whenever the text changes. Day counts come from the calendar date, or from week
 * and weekday when there is no usable date.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenlebex.timetable.util.Str;

import java.util.List;
import java.util.Locale;

import zenlebex.G;

/**
 * 考试信息的基类
 */
public abstract class BaseExam extends BaseModel {
  /**
   * Matched against the upper-cased name, so "cet" or "Cet" also counts as a keyword hit.
   */
  public static final String[] CET_KEYWORDS = {"四级", "4级", "CET", "六级", "6级"};
  public static final String[] CET_4_KEYCHAR = {"四", "4"};
  public static final String[] CET_6_KEYCHAR = {"六", "6"};
  /**
   * 数据库状态: 1 最新, 2 过期
   */
  public int state;
  /** 位置 */
  private String location;
  /** 开始时间 */
  private String startTime;
  /** 结束时间 */
  private String endTime;
  /** 日历上的日期 */
  private String date;
  /** 考试名称 */
  private String name;
  /** 考试类型: 1 四级, 2 六级 */
  private int type;
  /**
   * Set by the change-checking setters and cleared only by refresh(). setType, setWeek and
   * setWeekday never set it.
   */
  private boolean dirty = false;
  /** 各种考试的备注信息, 以JSON数组存储 */
  protected String remarks;
  /** 考试周 */
  protected int week;
  /** 考试星期几 */
  protected int weekday;
  /**
   * Parsed-remarks cache for getExamRemarks(). It is null until first read and reset to null
   * whenever the remarks text changes.
   */
  private List<ExamRemark> _remarks;

  /**
   * Upper-cases with Locale.US so the match does not depend on the device locale. The Chinese
   * keywords are unaffected by this.
   */
  public static boolean containsCETKeyword(@Nullable String examName) {
    if (examName == null) {
      return false;
    }
    final String upperCaseName = examName.toUpperCase(Locale.US);
    for (final String s : CET_KEYWORDS) {
      if (upperCaseName.contains(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches either character anywhere in the name, with no case handling, since both keys are a
   * digit and a CJK character.
   */
  public static boolean isCET4(String examName) {
    if (examName == null) {
      return false;
    }
    for (final String s : CET_4_KEYCHAR) {
      if (examName.contains(s)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isCET6(String examName) {
    if (examName == null) {
      return false;
    }
    for (final String s : CET_6_KEYCHAR) {
      if (examName.contains(s)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isCETType(int type) {
    return type == 1 || type == 2;
  }

  /**
   * Integer.MAX_VALUE is treated as an unknown day count. Examples: 1 gives "明", 0 gives "今", -2
   * gives "✔", and 5 gives "5".
   */
  public static CharSequence daysLabel(int daysSinceNow) {
    if (daysSinceNow == Integer.MAX_VALUE) {
      return "？";
    }
    if (daysSinceNow == 1) {
      return "明";
    } else if (daysSinceNow == 0) {
      return "今";
    } else if (daysSinceNow < 0) {
      return "✔";
    } else {
      return String.valueOf(daysSinceNow);
    }
  }

  private void markDirty() {
    dirty = true;
  }

  public CharSequence daysLabel() {
    return daysLabel(daysSinceNow());
  }

  public int daysSinceNow() {
    // A result of Integer.MAX_VALUE is the only case that triggers the fallback. The week-based
    // count is used only when week is positive and weekday is non-negative; otherwise MAX_VALUE is
    // returned unchanged.
    int days = Dates.daysSinceNow(date);
    if (days == Integer.MAX_VALUE) {
      if (week > 0 && weekday >= 0) {
        days = Dates.getDaysFromWeek(G.ctx(), week, weekday);
      }
    }
    return days;
  }

  public String getDate() {
    return date;
  }

  public String getEndTime() {
    return endTime;
  }

  @NonNull
  public List<ExamRemark> getExamRemarks() {
    // Parsed once from the JSON remarks and cached until they change.
    if (_remarks == null) {
      _remarks = ExamRemark.parseRemarks(remarks);
    }
    return _remarks;
  }

  public String getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  public String getRemarks() {
    return remarks;
  }

  public String getStartTime() {
    return startTime;
  }

  public int getType() {
    return type;
  }

  public int getWeek() {
    return week;
  }

  public int getWeekday() {
    return weekday;
  }

  /**
   * A type of 1 or 2 is kept as it is. Otherwise the type is set only when the name holds a CET
   * keyword, and four is tested before six. For example, "英语六级" has no 四 or 4, so it gets type 2,
   * while "CET" alone matches neither digit and defaults to 1.
   */
  public void guessAndSetType() {
    if (isCETType(type)) {
      return;
    }
    // 自动分类四六级
    if (containsCETKeyword(name)) {
      if (isCET4(name)) {
        type = 1;
      } else if (isCET6(name)) {
        type = 2;
      } else {
        // 默认是四级
        type = 1;
      }
    }
  }

  public boolean hasExamRemark() {
    return !getExamRemarks().isEmpty();
  }

  /**
   * 是否是四级/六级
   */
  public boolean isCET() {
    // The stored type wins. A name keyword also counts even when guessAndSetType has not run.
    return isCETType(type) ? true : containsCETKeyword(getName());
  }

  public boolean isCETType() {
    return isCETType(type);
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * Sets state to 2, the expired value in the state field's comment; markUpdated sets 1.
   */
  public void markExpire() {
    state = 2;
  }

  public void markUpdated() {
    state = 1;
  }

  public void refresh() {
    dirty = false;
  }

  public String remarksLabel() {
    final StringBuilder sb = new StringBuilder();
    final List<ExamRemark> remarks = getExamRemarks();
    if (!remarks.isEmpty()) {
      for (final ExamRemark remark : remarks) {
        // Entries with an empty value are skipped, and each kept one becomes a "label：value" line
        // ending in a newline.
        if (!remark.value.isEmpty()) {
          sb.append(remark.label).append("：").append(remark.value).append("\n");
        }
      }
    }
    return sb.toString();
  }

  public void setDate(String date) {
    if (!Str.isEqual(this.date, date)) {
      markDirty();
      this.date = date;
    }
  }

  public void setEndTime(String endTime) {
    if (!Str.isEqual(this.endTime, endTime)) {
      markDirty();
      this.endTime = endTime;
    }
  }

  /**
   * Keeps the given list as the cache, then stores it serialised; when that text differs from the
   * stored one, setRemarks drops the cache and the next read parses the text.
   */
  public void setExamRemarks(List<ExamRemark> remarks) {
    _remarks = remarks;
    setRemarks(ExamRemark.createJSONArray(remarks).toJSONString());
  }

  public void setLocation(String location) {
    if (!Str.isEqual(this.location, location)) {
      markDirty();
      this.location = location;
    }
  }

  /**
   * 设置考试名称, 同时自动调用guessAndSetType()方法设置考试类型
   */
  public void setName(String name) {
    if (!Str.isEqual(this.name, name)) {
      markDirty();
      this.name = name;
      // Guessing runs only when the name actually changes, and it never overrides a type already
      // set to 1 or 2.
      guessAndSetType();
    }
  }

  public void setRemarks(String remarks) {
    if (!Str.isEqual(this.remarks, remarks)) {
      markDirty();
      this.remarks = remarks;
      _remarks = null;
    }
  }

  public void setStartTime(String startTime) {
    if (!Str.isEqual(this.startTime, startTime)) {
      markDirty();
      this.startTime = startTime;
    }
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public void setWeekday(int weekday) {
    this.weekday = weekday;
  }

  public CharSequence timeLabel() {
    return Dates.shortDateOf(getDate()) + " " + timeString();
  }

  /**
   * An empty start gives "未知", and a missing end gives "start-?". The "节" suffix is added only
   * when the start is one character, so "3" and "4" give "3-4节", while "09:00" and "11:00" give
   * "09:00-11:00".
   */
  public String timeString() {
    final StringBuilder time = new StringBuilder();
    if (Str.isEmpty(startTime)) {
      time.append("未知");
    } else {
      time.append(startTime).append("-");
      if (Str.isEmpty(endTime)) {
        time.append("?");
      } else {
        time.append(endTime);
        if (startTime.length() == 1) {
          time.append("节");
        }
      }
    }
    return time.toString();
  }

  @Override
  public String toString() {

    final StringBuffer sb = new StringBuffer("BaseExam{");
    sb.append("state=").append(state);
    sb.append(", location='").append(location).append('\'');
    sb.append(", startTime='").append(startTime).append('\'');
    sb.append(", endTime='").append(endTime).append('\'');
    sb.append(", date='").append(date).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", type=").append(type);
    sb.append(", dirty=").append(dirty);
    sb.append(", remarks='").append(remarks).append('\'');
    sb.append(", week='").append(week).append('\'');
    sb.append(", weekday='").append(weekday).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
