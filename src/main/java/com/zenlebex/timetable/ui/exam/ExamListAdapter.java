/*
 * Shows a list of Exam objects as rows, each with a countdown of days, the name, the time label
 * and the location. getView inflates a row only when no recycled view is given and keeps an
 * ExamViewHolder in the row's tag. It then rebinds that holder to the exam at the position, so
 * scrolling reuses rows without repeated view lookups.
 */
package com.zenlebex.timetable.ui.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.timetable.widget.ExamDaysCountDownView;
import com.zenlebex.youjia.R;

import java.util.List;

public class ExamListAdapter extends ArrayAdapter<Exam> {

    private final LayoutInflater mInflater;
    public final int mLayoutResId;

    public ExamListAdapter(Context context, List<Exam> objects) {
        this(context, R.layout.exam_item, objects);
    }

    public ExamListAdapter(Context context, int resource, List<Exam> objects) {
        super(context, resource, objects);
        mLayoutResId = resource;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * An empty location shows a fixed prompt in its place, so the row never shows a blank
     * location.
     */
    private static String locationOrHint(String location) {
        return Str.isEmpty(location) ? "长按编辑考场信息" : location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExamViewHolder holder;
        if (convertView == null) {
            View v = mInflater.inflate(R.layout.exam_item, null);

            holder = new ExamViewHolder(v);
            v.setTag(holder);

            convertView = v;
        } else {
            // A recycled row already carries the holder set when it was inflated.
            holder = (ExamViewHolder) convertView.getTag();
        }

        Exam exam = getItem(position);
        holder.bind(exam);

        return convertView;
    }

    static class ExamViewHolder {
        @InjectView(R.id.exam_days)
        ExamDaysCountDownView mDaysView;
        @InjectView(R.id.exam_name)
        TextView mNameView;
        @InjectView(R.id.exam_time)
        TextView mTimeView;
        @InjectView(R.id.exam_location)
        TextView mLocationView;

        ExamViewHolder(View source) {
            ButterKnife.inject(this, source);
        }

        /**
         * Every field is set on each bind, so nothing from the row's previous exam remains.
         */
        public void bind(Exam exam) {
            mNameView.setText(exam.getName());
            mLocationView.setText(locationOrHint(exam.getLocation()));
            mTimeView.setText(exam.timeLabel());
            mDaysView.setRemainDays(exam.daysSinceNow());
        }
    }
}
