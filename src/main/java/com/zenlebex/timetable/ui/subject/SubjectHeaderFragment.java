/*
 * Header fragment that shows a subject's name and teacher on a background in the subject's colour,
 * the same fields SubjectDetailv2Activity fills in its own header. The subject travels as a
 * parcelable argument from newInstance and is read back in onCreate, before the view is built.
 */
package com.zenlebex.timetable.ui.subject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.youjia.R;

public class SubjectHeaderFragment extends Fragment {

    private Subject mSubject;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subject Subject details (not null).
     *
     * @return A new instance of fragment SubjectHeaderFragment.
     */
    public static SubjectHeaderFragment newInstance(final Subject subject) {
        SubjectHeaderFragment fragment = new SubjectHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.zenlebex.youjia.subject", subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSubject is set only when the argument is present. onCreateView dereferences it, so the
        // fragment must be created through newInstance with a non-null subject.
        if (getArguments() != null) {
            if (getArguments().containsKey("com.zenlebex.youjia.subject")) {
                mSubject = getArguments().getParcelable("com.zenlebex.youjia.subject");
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.subject_details_header,
                                     container,
                                     false);
        // The subject colour is applied to the inflated root itself, so it fills the whole header.
        view.setBackgroundColor(mSubject.getColor());
        TextView cnameText = (TextView) view.findViewById(R.id.cname);
        TextView tnameText = (TextView) view.findViewById(R.id.tname);
        cnameText.setText(mSubject.name);
        tnameText.setText(mSubject.teacherName);
        return view;
    }
}
