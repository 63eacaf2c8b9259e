/*
 * Shows a subject's meetings as list rows with week range, weekday, section range and location.
 * getView reuses a recycled row when it is given one and otherwise creates a row through newView.
 * It then always fills the row through bindView, which colours the week label background and the
 * weekday text with the subject's colour.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;

import java.util.List;

public class LessonListAdapter extends ArrayAdapter<Subject> {
    public LessonListAdapter(Context context, List<Subject> objects) {
        super(context, R.layout.subject_detail_plan_item, objects);
    }

    /**
     * Holds a row's four text views so bindView can skip the lookups; newView stores it as the
     * row's tag.
     */
    static class SubjectViewHolder {
        TextView weeks;
        TextView weekday;
        TextView sections;
        TextView location;
    }

    /**
     * Places the week drawable over a plain colour layer, so the subject colour shows wherever
     * that drawable is transparent. A new LayerDrawable is built on every bind.
     */
    static Drawable createBackgroundForWeeks(Context context, int color) {
        Drawable[] array = new Drawable[2];
        array[0] = new ColorDrawable(color);
        array[1] = context.getResources().getDrawable(R.drawable.subject_detail_bg_week);
        return new LayerDrawable(array);
    }

    public void bindView(View view, Context context, Subject subject) {
        // Only views made by newView carry this tag; any other view gives a failed cast or a null
        // holder.
        SubjectViewHolder holder = (SubjectViewHolder) view.getTag();
        holder.weeks.setText(Subject.getWeekRangeLabel(subject.weekFrom, subject.weekTo, subject.oddEvenFlag));

        holder.weeks.setBackgroundDrawable(createBackgroundForWeeks(context, subject.getColor()));
        holder.weekday.setText(Subject.getWeekday(subject.weekday));
        holder.weekday.setTextColor(subject.getColor());
        holder.sections.setText(Subject.getSectionRangeLabel(subject.sectionFrom, subject.sectionTo));
        holder.location.setText(Str.emptyToUnknown(subject.location));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Subject subject = getItem(position);
        // Each row is inflated once and rebound on every call, since a recycled row still shows
        // its previous subject.
        if (convertView == null) {
            convertView = newView(getContext(), subject, parent);
        }

        bindView(convertView, getContext(), subject);
        return convertView;
    }

    public View newView(Context context, Subject subject, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.subject_detail_plan_item, parent, false);
        SubjectViewHolder holder = new SubjectViewHolder();
        holder.weeks = (TextView) view.findViewById(R.id.weeks);
        holder.weekday = (TextView) view.findViewById(R.id.weekday);
        holder.sections = (TextView) view.findViewById(R.id.sections);
        holder.location = (TextView) view.findViewById(R.id.location);
        view.setTag(holder);

        return view;
    }

}
