/*
 * TimeTable that always reports itself null and labels itself "空", whatever section times it
 * holds.
 */
package com.zenlebex.timetable.model;

public class NullTimeTable extends TimeTable {

    @Override
    public boolean isNotNull() {
        return false;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public String label() {
        return "空";
    }
}
