/*
 * Random sample data built from fixed string pools and one shared Random. The choice helpers pick
 * an element at random. createTestTopExams builds one TopExam per course name, with a random time
 * slot from createExamTimes and a random location. The exams get dates that start near today and
 * then spread forward at random.
 */
package com.zenlebex.youjia.data;

import android.util.Pair;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.TopExam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Faker {

    /**
     * Seeded with the current time, so each process run yields a different sequence; all static
     * methods share this instance.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static <T> T choice(List<T> items) {
        // Requires a non-empty list: Random.nextInt(0) throws IllegalArgumentException.
        return items.get(random.nextInt(items.size()));
    }

    public static <T> T choice(T[] items) {
        // Unlike the list overload, returns null for a null or empty array instead of throwing.
        return items == null || items.length == 0 ? null : items[random.nextInt(items.length)];
    }

    private static final String[] CHINA_MOBILE_PREFIX = new String[]{
        "150", "136", "188", "186", "189", "187", "139"
    };
    private static final String[] DEPARTMENTS = new String[]{
        "校领导",
            "学生工作部(处)",
            "校工会",
            "科技处/军工办",
            "国际合作与交流处/港澳台办/国际学院",
            "监察室",
            "后勤处",
            "保卫处",
            "审计处",
            "校友办公室",
            "党政办公室",
            "校团委",
            "财务处",
            "离退休工作处",
            "国有资产管理处",
            "花江校区管委会",
            "人事处/职改办",
            "基建处",
            "组织部∕统战部",
            "体育部",
            "计算机科学与工程学院",
            "设计系",
            "商学院",
            "数学与计算学院",
            "机电工程学院",
            "外国语学院",
            "信息与通信学院",
            "法学院",
            "建筑与交通工程学院",
            "海洋信息工程学院",
            "电子工程与自动化学院",
            "公共事务学院_思政部",
            "生命与环境科学学院"
    };
    private static final String[] TITLES = new String[]{
        "主任", "副主任", "书记", "", "", "", "学科带头人"
    };
    private static final Integer[] BASE_URL_IDS = {
        1240619, 2687699, 2434015, 1522149, 557241, 447847, 231420, 1910017, 175373, 896974
    };
    private static String[] FAMILY_NAMES = new String[]{
        "王", "李", "张", "刘", "陈", "杨", "黄"
    };

    private static String[] NAMES = new String[]{
        "伟", "芳", "秀英", "娜", "敏"
    };

    private static String[] SENTENCES = new String[]{
        "", ""
    };

    private static String[] FUNY_GROUP_CLAUSE_1 = new String[]{

        "", ""
    };
    private static String[] FUNY_GROUP_CLAUSE_2 = new String[]{

        "", ""
    };
    private static String[] FUNY_GROUP_CLAUSE_3 = new String[]{
        "", ""
    };
    private static String[] FUNY_GROUP_CLAUSE_4 = new String[]{"", ""};
    /**
     * A fixed-size list view over the four clause arrays.
     */
    private static List<String[]> FUNY_GROUP = Arrays.asList(FUNY_GROUP_CLAUSE_1, FUNY_GROUP_CLAUSE_2, FUNY_GROUP_CLAUSE_3, FUNY_GROUP_CLAUSE_4);
    private static final String[] TOP_EMAIL_SERVER_DOMAINS = new String[]{
        "gmail", "qq", "163", "hotmail"
    };

    /**
     * Its length sets how many exams createTestTopExams returns, 17 with these names.
     */
    public final static String[] COURSE_NAMES = {
        "移动网优化",
            "计算机组成原理",
            "计算机网络",
            "组网工程",
            "大学英语II",
            "古希腊喜剧选读",
            "口才学",
            "计算机概论",
            "高等数学",
            "大学物理",
            "数据结构与算法",
            "广告与宣传",
            "设计概论",
            "演员的自我修养",
            "养猪速成法",
            "项目管理实践",
            "人与自然"
    };

    public final static String[] LOCATIONS = {
        "行健4-215", "东区E电F3", "相思湖校区-明德楼-305"
    };

    public final static Integer[] TERMS = {2012131, 2012132, 2013141, 2013242, 2014151};


    public static final List<Pair<String, String>> createExamTimes() {
        // Builds a new list on each call, so callers may modify it freely; each pair is a start
        // and end time in HH:mm form.
        List<Pair<String, String>> times = new ArrayList<Pair<String, String>>();
        times.add(Pair.create("09:30", "11:30"));
        times.add(Pair.create("09:00", "11:00"));
        times.add(Pair.create("10:00", "11:30"));
        times.add(Pair.create("08:30", "11:30"));
        times.add(Pair.create("15:30", "17:30"));
        times.add(Pair.create("15:00", "17:30"));
        times.add(Pair.create("15:00", "17:00"));
        times.add(Pair.create("19:00", "20:30"));
        return times;
    }

    public static List<TopExam> createTestTopExams() {
        List<TopExam> exams = new ArrayList<TopExam>();
        List<Pair<String, String>> timeRanges = createExamTimes();

        // Starts at -1 and is incremented first, so the first course has index 0.
        int index = -1;
        // The first four exams step forward from this date two days before today, so they land
        // near the current date.
        Date date = Dates.dateAfterDays(new Date(),-2);
        for (String name : COURSE_NAMES) {
            index++;
            TopExam exam = new TopExam();
            exam.setName(name);
            Pair<String, String> range = choice(timeRanges);
            exam.setStartTime(range.first);
            exam.setEndTime(range.second);
            exam.setLocation(choice(LOCATIONS));
            // Indexes 0 to 3 step the date through Dates.nextDate; later exams jump ahead by a
            // random offset from the previous exam's date.
            if(index < 4) {
                date = Dates.nextDate(date);
            } else {
                // nextInt(9)==1 holds with odds 1 in 9; then the jump is (nextInt(3)+4)*30, that
                // is 120, 150 or 180 days.
                if(random.nextInt(9)==1) {
                    date = Dates.dateAfterDays(date,(random.nextInt(3) + 4) * 30);
                } else {
                    // Otherwise the jump is 0 to 59 days, so two exams can share a date.
                    date = Dates.dateAfterDays(date,random.nextInt(60));
                }
            }
            // Each exam keeps a formatted copy of the running date; the Date itself moves on for
            // the next course.
            exam.setDate(Dates.formatDate(date));
            exams.add(exam);
        }

        return exams;
    }
}
