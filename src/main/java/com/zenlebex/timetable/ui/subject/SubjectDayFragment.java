/*
 * Renders one day's timetable as a list of SubjectRow entries, each sized to the number of
 * sections it spans. Rows holding subjects show the section numbers on the left, then either one
 * subject or up to two side-by-side columns offset by their start section. Rows without subjects
 * show their section number and a two-tap add button. onCreateView injects the views through
 * ButterKnife; transitionToState then uses them to switch among the list, the empty view and the
 * no-account view, building a fresh adapter whenever the list is shown.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.timetable.widget.FontIconTextView;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.List;

public class SubjectDayFragment extends BaseSubjectDayFragment {
    View _subject_section_divider;
    ListView _listView;
    View _emptyView;
    View _emptyNoAccountView;

    public static BaseSubjectDayFragment newInstance(Bundle args) {
        BaseSubjectDayFragment f = new SubjectDayFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds every row view in getView from a SubjectRow; rows with subjects are always freshly
     * inflated, while empty rows may reuse convertView.
     */
    class SubjectDayAdapter extends ArrayAdapter<SubjectRow> {
        public final LayoutInflater mInflater;

        public SubjectDayAdapter(Context context, List<SubjectRow> subjectRows) {
            super(context, R.layout.subject_day_list_single_item, subjectRows);
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SubjectRow row = getItem(position);
            View rowView = null;
            if (row.subjects != null && !row.subjects.isEmpty()) {
                // Rows are as tall as the sections they cover, e.g. sectionFrom 3 and sectionTo 5
                // give 3 * _sectionHeight.
                final int sectionLen = row.sectionTo - row.sectionFrom + 1;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        sectionLen * _sectionHeight);
                // One subject uses the single-item layout and binds directly to the row view; more
                // than one uses the multiple layout, whose subjects container is filled below.
                final boolean isSingle = row.subjects.size() == 1;
                if (isSingle) {
                    rowView = mInflater.inflate(R.layout.subject_day_list_single_item, parent, false);
                } else {
                    rowView = mInflater.inflate(R.layout.subject_day_list_multiple_item, parent, false);
                }
                rowView.setLayoutParams(params);

                // 左侧的section指示部分
                LinearLayout sectionsContainer = (LinearLayout) rowView.findViewById(R.id.sections_container);
                boolean isFirst = true;
                // One numbered label per section, each with height 0 and weight 1 so they split
                // the row height evenly, and a divider between labels but not before the first;
                // sections 3 to 5 give 3, divider, 4, divider, 5.
                for (int i = row.sectionFrom; i <= row.sectionTo; i++) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sectionsContainer.addView(mInflater.inflate(R.layout.subject_day_section_divider_h, sectionsContainer, false));
                    }
                    TextView sectionText = (TextView) mInflater.inflate(R.layout.subject_day_section, sectionsContainer, false);
                    sectionText.setText(String.valueOf(i));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0, 1);
                    sectionsContainer.addView(sectionText, lp);
                }

                // 多个课程的场合，右侧的课程内容部分
                if (!isSingle) {
                    LinearLayout subjectsContainer = (LinearLayout) rowView.findViewById(R.id.subjects_container);
                    int i = 0;
                    for (Subject subject : row.subjects) {
                        i++;
                        // Only the first two subjects get a column; the rest of the list is
                        // skipped.
                        if (i > 2) {
                            break; // 最大显示2列
                        }

                        // 课程之间的间隔
                        if (i > 1) {
                            subjectsContainer.addView(mInflater.inflate(R.layout.vline_subject_divider, subjectsContainer, false));
                        }

                        // 课程
                        View subjectItemView = mInflater.inflate(R.layout.subject_day_list_subject_item_for_multiple,
                                subjectsContainer, false);
                        bindView(subjectItemView, subject);
                        // Each column is pushed down to where its subject starts within the row,
                        // e.g. a row from section 3 and a subject from 5 give a margin of 2 *
                        // _sectionHeight.
                        int marginTop = (subject.sectionFrom - row.sectionFrom) * _sectionHeight;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        lp.topMargin = marginTop;
                        // The subject is stored as the tag so the shared mOnSubjectClickListener
                        // can tell which subject was tapped.
                        subjectItemView.setTag(subject);
                        subjectItemView.setOnClickListener(mOnSubjectClickListener);
                        subjectsContainer.addView(subjectItemView, lp);
                    }

                } else {
                    bindView(rowView, row.subjects.get(0));
                    rowView.setTag(row.subjects.get(0));
                    rowView.setOnClickListener(mOnSubjectClickListener);
                }
            } else {
                // 空白view的场合

                if (convertView != null) {
                    TextView addBtn = (TextView) convertView.findViewById(R.id.button_add_subject);
                    if (addBtn != null) {
                        // 有「添加」按钮的是空白项的模板，可以直接用来复用
                        rowView = convertView;
                    }
                }
                if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.subject_day_list_empty_item, parent, false);
                }
                TextView sectionText = (TextView) rowView.findViewById(R.id.section);
                sectionText.setText(String.valueOf(row.sectionFrom));
                // An empty row is always one section tall and labelled with its first section,
                // whatever its sectionTo.
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        _sectionHeight));
                final TextView addButton = (TextView) rowView.findViewById(R.id.button_add_subject);
                // Hiding is repeated on every bind because a reused view may still show the button
                // from an earlier tap.
                addButton.setVisibility(View.GONE); // 默认是不显示的，只有点击的时候才显示
                final int sectionFrom = row.sectionFrom;
                // Adding offers the row's free range, not just the single section shown.
                final int sectionTo = row.sectionTo;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap reveals the add button; a second tap opens the add screen
                        // for the captured range and hides the button again.
                        if (addButton.getVisibility() != View.VISIBLE) {
                            addButton.setVisibility(View.VISIBLE);
                        } else {
                            enterAddSubject(sectionFrom, sectionTo);
                            addButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return rowView;
        }
    }

    // 填充课程数据
    private void bindView(View view, Subject subject) {
        TextView name = (TextView) view.findViewById(R.id.name);
        FontIconTextView location = (FontIconTextView) view.findViewById(R.id.location);
        name.setText(subject.name);
        // The name uses a color state list built from the subject color, while the location and
        // time icons take the plain color.
        name.setTextColor(newColorStateList(subject.getColor()));
        location.setText(Str.emptyToUnknown(subject.location));
        location.setIconColor(subject.getColor());
        FontIconTextView time = (FontIconTextView) view.findViewById(R.id.time);
        time.setVisibility(View.GONE);
        // Start and end times come from the subject's sections looked up in sSectionTimeMap.
        String timeLine = subject.classTimeRange(sSectionTimeMap);
        time.setVisibility(View.VISIBLE);
        time.setText("" + timeLine);
        time.setIconColor(subject.getColor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subject_day_list, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    protected ListAdapter createListAdapter(List<SubjectRow> subjectRows) {
        // Each call creates a new adapter over the given rows.
        return new SubjectDayAdapter(mContext, subjectRows);
    }

    /**
     * Binds the no-account view's add and refresh buttons; setOnClickListener replaces any earlier
     * listener, so rerunning this on each state change does not stack handlers.
     */
    private void bindClickForNoAccountEmptyView() {
        if (_emptyNoAccountView != null) {
            _emptyNoAccountView.findViewById(R.id.btn_click_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterAddSubject();
                }
            });
            _emptyNoAccountView.findViewById(R.id.btn_click_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With VersionUtils.IS_YUNS set, refresh runs directly; otherwise a user
                    // without a school is sent to pick one, and refresh happens on a later tap
                    // once a school exists.
                    if (VersionUtils.IS_YUNS) {
                        mLogin.refresh(getActivity(), Targets.SUBJECT);
                    } else {
                        if (!mLogin.hasSchool()) {
                            mLogin.selectSchool(getActivity());
                        } else {
                            mLogin.refresh(getActivity(), Targets.SUBJECT);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void transitionToState(int state) {
        // State 0 shows the list and its divider, 1 the empty view and 2 the no-account view; any
        // other value hides all four and clears the adapter.
        boolean showList = state == 0;
        boolean showEmpty = state == 1;
        boolean showNoAccount = state == 2;

        _listView.setVisibility(showList ? View.VISIBLE : View.GONE);
        _subject_section_divider.setVisibility(showList ? View.VISIBLE : View.GONE);
        _emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        _emptyNoAccountView.setVisibility(showNoAccount ? View.VISIBLE : View.GONE);
        if (showNoAccount) {
            bindClickForNoAccountEmptyView();
        }
        if (showList) {
            // The adapter is rebuilt each time the list is shown and detached otherwise, so a
            // hidden list holds no rows.
            _listView.setAdapter(createListAdapter());
        } else {
            _listView.setAdapter(null);
        }
    }
}
