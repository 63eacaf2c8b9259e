/*
 * Fragment that only inflates the subject_after_end_day layout, unattached to the container, and
 * adds no behaviour of its own.
 */
package com.zenlebex.timetable.ui.subject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.youjia.R;

public class AfterEndDayFragment extends Fragment {

    /**
     * The framework recreates fragments through this constructor, so it must stay public and take
     * no arguments.
     */
    public AfterEndDayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.subject_after_end_day,
                                     container,
                                     false);
    }
}
