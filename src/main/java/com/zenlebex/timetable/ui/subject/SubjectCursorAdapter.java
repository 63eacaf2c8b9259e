/*
 * Binds cursor rows of subject records into plan-list items showing week range, weekday, section
 * range and location. newView inflates the item layout and caches its four text views in a
 * SubjectViewHolder stored as the view's tag. bindView then builds a Subject from the current
 * cursor row and fills those views, tinting the weeks background and the weekday text with the
 * subject's color. The adapter starts without a cursor, so rows appear only after one is supplied.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;

/**
 * 安排表布局
 */
public class SubjectCursorAdapter extends CursorAdapter {

    /**
     * Caches the lookups made in newView, so bindView, which runs for every recycled row, needs no
     * findViewById calls.
     */
    static class SubjectViewHolder {
        TextView weeks;
        TextView weekday;
        TextView sections;
        TextView location;
    }

    public SubjectCursorAdapter(Context context) {
        // No cursor yet and no auto-requery flag; the list stays empty until a cursor is swapped
        // in.
        super(context, null, false);
    }

    /**
     * Layer 0 is a solid fill of the subject color and layer 1 the week background drawable drawn
     * over it, so that drawable's transparent parts show the color.
     */
    static Drawable createBackgroundForWeeks(Context context, int subjectColor) {
        ColorDrawable colorLayer = new ColorDrawable(subjectColor);
        Drawable foregroundLayer = context.getResources().getDrawable(R.drawable.subject_detail_bg_week);
        Drawable[] layers = new Drawable[2];
        layers[0] = colorLayer;
        layers[1] = foregroundLayer;
        return new LayerDrawable(layers);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was set as the tag in newView, so every view reaching here must have been
        // created by newView.
        SubjectViewHolder holder = (SubjectViewHolder) view.getTag();
        Subject subject = new Subject(cursor);
        holder.weeks.setText(Subject.getWeekRangeLabel(subject.weekFrom, subject.weekTo, subject.oddEvenFlag));
        holder.weeks.setBackgroundDrawable(createBackgroundForWeeks(context, subject.getColor()));
        holder.weekday.setText(Subject.getWeekday(subject.weekday));
        holder.weekday.setTextColor(subject.getColor());
        holder.sections.setText(Subject.getSectionRangeLabel(subject.sectionFrom, subject.sectionTo));
        // An empty location is shown with the placeholder text from Str.emptyToUnknown.
        holder.location.setText(Str.emptyToUnknown(subject.location));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.subject_detail_plan_item, parent, false);
        SubjectViewHolder holder = new SubjectViewHolder();
        holder.weeks = (TextView) view.findViewById(R.id.weeks);
        holder.weekday = (TextView) view.findViewById(R.id.weekday);
        holder.sections = (TextView) view.findViewById(R.id.sections);
        holder.location = (TextView) view.findViewById(R.id.location);
        view.setTag(holder);
        return view;
    }


}
