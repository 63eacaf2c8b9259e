/*
 * An event shown as text, location and time, each with its own label. toJson and the JSONObject
 * constructor use the same six keys, so an event keeps all six fields through a round trip to JSON
 * and back. createEventInfos builds a list from a JSONArray, and the label helpers join a label
 * and its value for display.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个包含了文字, 位置, 时间的事件
 *
 */
public class EventInfo {
    public String text;
    public String textLabel;

    public String location;
    public String locationLabel;

    public String time;
    public String timeLabel;


    public EventInfo() {
    }

    /**
     * A missing key leaves its field null.
     */
    public EventInfo(JSONObject j) {
        text = j.getString("text");
        location = j.getString("location");
        time = j.getString("time");

        textLabel = j.getString("textLabel");
        locationLabel = j.getString("locationLabel");
        timeLabel = j.getString("timeLabel");
    }

    /**
     * The labels stay null, so locationWithLabel and timeWithLabel would start with the text null.
     */
    public EventInfo(String text, String location, String time) {
        this.text = text;
        this.location = location;
        this.time = time;
    }


    @NonNull
    public static List<EventInfo> createEventInfos(JSONArray array) {
        // Null or empty input gives Collections.emptyList(), which rejects additions.
        if (array == null || array.isEmpty()) {
            return Collections.emptyList();
        }
        List<EventInfo> eventInfoList = new ArrayList<>();
        for (Object object : array) {
            // Each element must be a JSONObject; any other element throws ClassCastException.
            eventInfoList.add(new EventInfo((JSONObject) object));
        }
        return eventInfoList;
    }

    public CharSequence locationWithLabel() {
        // String concatenation turns a null field into the text null.
        return locationLabel + ": " + location;
    }

    public CharSequence timeWithLabel() {
        return timeLabel + ": " + time;
    }

    public CharSequence toInboxStyleLine() {
        return text + ": " + location;
    }

    public JSONObject toJson() {
        JSONObject j = new JSONObject();
        j.put("text", text);
        j.put("location", location);
        j.put("time", time);

        j.put("textLabel", textLabel);
        j.put("locationLabel", locationLabel);
        j.put("timeLabel", timeLabel);
        return j;
    }

    @Override
    public String toString() {
        return "EventInfo [text=" + text + ", location=" + location + ", time="
                + time + "]";
    }
}
