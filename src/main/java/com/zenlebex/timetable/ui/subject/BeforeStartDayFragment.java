/*
 * Fragment that only inflates the subject_before_start_day layout, leaving it unattached so the
 * fragment manager can add it to the container.
 */
package com.zenlebex.timetable.ui.subject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlebex.youjia.R;

public class BeforeStartDayFragment extends Fragment {

    /**
     * Fragments are reinstantiated through this constructor on recreation, so it must stay public
     * with no arguments.
     */
    public BeforeStartDayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.subject_before_start_day,
                                     container,
                                     false);
    }

}
