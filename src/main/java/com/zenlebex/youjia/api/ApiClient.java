package com.zenlebex.youjia.api;

/**
 * URLs of the app's own server, all on one base URL: the system property "youjia.api", read once
 * when this class loads (default http://127.0.0.1:8390, where the server stand-in listens).
 */
public class ApiClient {
    private static final String BASE = System.getProperty("youjia.api", "http://127.0.0.1:8390");

    public static final String API_AUTH = BASE + "/uapi/auth";
    public static final String API_NORMAL_REG = BASE + "/uapi/reg";
    public static final String API_UPDATE_PROFILE = BASE + "/uapi/profile";
    public static final String API_UPLOAD_SUBJECTS = BASE + "/uapi/subjects/upload";
    public static final String API_DOWNLOAD_SUBJECTS = BASE + "/uapi/subjects/download";
    public static final String API_PUT_EXAM = BASE + "/uapi/exam";
    public static final String API_GET_AVATAR_UPTOKEN = BASE + "/uapi/uptoken";
    public static final String API_PUT_PUSH_BIND = BASE + "/uapi/push/bind";
    public static final String API_PUT_TIME_TABLE = BASE + "/uapi/timetable";
    public static final String API_MARK_MESSAGE_AS_RECEIVED = BASE + "/uapi/message/received";
    public static final String API_MARK_MESSAGE_AS_READED = BASE + "/uapi/message/read";
    public static final String API_VIP_NEWS_LIST = BASE + "/news/list";
    public static final String API_UPLOAD_CALENDAR = BASE + "/university/uploadCalendar";
    public static final String API_LATEST_VERSION = BASE + "/version/latest";
    public static final String API_TOP_EXAMS = BASE + "/exams/top";
    /** Channel names and "content/<id>" are appended to it. */
    public static final String NEWS_BASE = BASE + "/rest/news/";

    public static String getBaseUrl() {
        return BASE;
    }

    public static String getSchoolUrl(String key, int userType) {
        return BASE + "/school/" + key + "?type=" + userType;
    }

    public static String getTimeTablesUrl(String schoolKey) {
        return BASE + "/school/" + schoolKey + "/timetables";
    }

    public static String getUpdateSchoolDBUrl(String since) {
        return BASE + "/schools/update/" + since;
    }

    public static String getEasListUrl() {
        return BASE + "/eas/list";
    }

    public static String getEasVolidCodeUrl() {
        return BASE + "/eas/vcode";
    }

    public static String getEasDataUrl() {
        return BASE + "/eas/data";
    }
}
