/*
 * Labels a weekday and section span, using weekday directly as an index into the weekday_labels
 * resource array.
 */
package com.zenlebex.timetable.model;

import com.zenlebex.youjia.R;

import zenlebex.G;

public class SectionRange extends IntRange {

    public int weekday;

    public String label() {
        String[] weekdayLabels = G.ctx().getResources().getStringArray(R.array.weekday_labels);
        return weekdayLabels[weekday] + " " + from + "-" + to + "节";
    }
}
