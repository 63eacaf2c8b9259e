/*
 * Contract for types that can write themselves as a fastjson object.
 */
package com.zenlebex.timetable.model;

import com.alibaba.fastjson.JSONObject;

public interface JSONable <T>{
    JSONObject toJson();
}
