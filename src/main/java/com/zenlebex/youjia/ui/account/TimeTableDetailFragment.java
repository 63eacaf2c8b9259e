/*
 * A fragment that shows the section times of one TimeTable as a vertical list. onCreate takes the
 * TimeTable from the "item_id" argument and puts its label in the activity title. onCreateView
 * sorts the sections and adds one fixed-height row for each, with light and dark backgrounds that
 * alternate.
 */
package com.zenlebex.youjia.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.youjia.R;

import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a single TimeTable detail screen.
 */
public class TimeTableDetailFragment extends Fragment {

    private Context mContext;

    private TimeTable mTimeTable;
    private LinearLayout mSectionTimeContainer;

    /**
     * Builds one row with the section label and its time label; isEven picks the dark or light
     * column background, so neighbouring sections alternate.
     */
    private View createSectionTimeView(SectionTime sectionTime) {
        View view = View.inflate(mContext, R.layout.time_table_section_time_item, null);

        TextView sectionView = (TextView) view.findViewById(R.id.section);
        TextView sectionTimeView = (TextView) view.findViewById(R.id.section_time);

        sectionView.setText(sectionTime.getSectionLabel());
        sectionTimeView.setText(sectionTime.getSectionTimeLabel());

        if (sectionTime.isEven()) {
            sectionView.setBackgroundResource(R.drawable.timeschedule_column_dark);
        } else {
            sectionView.setBackgroundResource(R.drawable.timeschedule_column_light);
        }

        return view;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TimeTableDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // If the arguments lack "item_id", mTimeTable stays null and onCreateView then fails, so
        // callers must always supply it.
        if (getArguments().containsKey("item_id")) {
            mTimeTable = (TimeTable) getArguments().getSerializable("item_id");
            getActivity().setTitle(mTimeTable.label());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timetable_detail, container, false);
        mSectionTimeContainer = (LinearLayout) rootView.findViewById(R.id.section_time_container);

        List<SectionTime> list = mTimeTable.getSectionTimes();
        // Every row gets the same height, taken from the sixty_dip dimension and converted to
        // pixels.
        final int dp60 = getResources().getDimensionPixelSize(R.dimen.sixty_dip);
        if (!list.isEmpty()) {
            // Sorts the list returned by getSectionTimes in place, using SectionTime's own
            // ordering, so rows appear in that order.
            Collections.sort(list);
            for (SectionTime sectionTime : list) {
                mSectionTimeContainer.addView(createSectionTimeView(sectionTime), LinearLayout.LayoutParams.MATCH_PARENT, dp60);
            }
        }

        return rootView;
    }

}
