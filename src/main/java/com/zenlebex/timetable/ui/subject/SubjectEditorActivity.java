/*
 * Runs the screen that adds a course or edits every timetable row sharing one course name, with
 * one "plan" row per weekly time slot. onCreate reads the start week, weekday and section range
 * from the launching Intent, marks which sections of that day are free, then builds the views.
 * Each plan row keeps its Subject in a view tag. The row's buttons, its pickers and the time
 * editor reached through onActivityResult all change that Subject in place or replace it.
 * attemptSave checks the fields, then inserts, updates or deletes rows through Subjects and opens
 * the detail screen for the first plan.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.IntRange;
import com.zenlebex.timetable.model.SectionRange;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.util.ArrayUtils;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.timetable.widget.AutoCompleteStringAdapter;
import com.zenlebex.timetable.widget.ClassDay;
import com.zenlebex.timetable.widget.ClassDayButton;
import com.zenlebex.timetable.widget.ClassDayPicker;
import com.zenlebex.timetable.widget.SectionsPicker;
import com.zenlebex.timetable.widget.WeekFlagButton;
import com.zenlebex.youjia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenlebex.ui.Toasts;

public class SubjectEditorActivity extends AppActivity {

    private Subject _subjectForEdit;
    /**
     * Rows that were already stored and whose plan rows were removed. They are deleted only when
     * the user saves, so backing out leaves them stored.
     */
    List<Subject> mDeletedSubjects = new ArrayList<>();
    LinearLayout _planContainer;
    EditText mTeacherName;
    /**
     * Shared scratch value, not per row: each new plan row and each class-day pick overwrites it.
     * Each button tag holds its own copy, so a picker opens with that row's own value.
     */
    ClassDay mClassDay;
    SectionRange mSectionRange;
    private AutoCompleteTextView mInputName;
    private String _tname;
    private String _cname;
    private Button mDoneButton;
    private int _color;
    private ScrollView mScrollView;
    private int mMaxSection;
    /**
     * Keys 1..mMaxSection map to true when the section is free on the chosen day and week. Key
     * mMaxSection + 1 is always false, so a look-ahead past the last section reads "used".
     */
    private SparseArrayCompat<Boolean> mFreeSectionMarker = new SparseArrayCompat<>();

    protected CharSequence getActivityTitle() {
        return isForAdd() ? "添加课程" : "编辑课程";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundResource(R.color.subject_detail_bg_white);

        mClassDay = new ClassDay();
        mSectionRange = new SectionRange();

        Intent intent = getIntent();
        // Read before initFreeSectionMarker, which needs it to size the marker.
        mMaxSection = mLogin.maxSection();
        _subjectForEdit = intent.getParcelableExtra("com.zenlebex.youjia.subject");

        int weekFrom = intent.getIntExtra("week_from", -1);
        // Any missing or non-positive start week falls back to the current week of term.
        if (weekFrom < 1) {
            weekFrom = mLogin.weekOfTerm();
        }

        mClassDay.weekFrom = weekFrom;
        mClassDay.weekTo = intent.getIntExtra("week_from", weekFrom);
        mClassDay.weekday = intent.getIntExtra("weekday", Dates.todayOfWeek());

        // Without extras the first plan proposes sections 3 and 4.
        mSectionRange.from = intent.getIntExtra("section_from", 3);
        mSectionRange.to = intent.getIntExtra("section_to", mSectionRange.from + 1);

        Log.i("SubjectEditor", String.format(" weekFrom = %d,weekday = %d,sectionFrom=%d,sectionTo=%d", mClassDay.weekFrom, mClassDay.weekday, mSectionRange.from, mSectionRange.to));

        // The free-section marker is built only for a real weekday and start week.
        // createEmptySubject checks the same condition before it asks for a free range.
        if (mClassDay.weekday >= 0 && mClassDay.weekFrom > 0) {
            initFreeSectionMarker();
        }
        // The colour must be set before initViews, which tints the action bar and headers with it.
        initSubjectColor();
        initViews();
    }

    private void initFreeSectionMarker() {

        // Every section starts free. The ranges already taken on this weekday and start week are
        // then cleared, bounds included. For example, a stored range 3..4 clears keys 3 and 4.
        for (int i = 1; i < mMaxSection + 1; i++) {
            mFreeSectionMarker.put(i, true);
        }
        mFreeSectionMarker.put(mMaxSection + 1, false);

        List<IntRange> usedSectionRanges = Subjects.getUsedSectionRange(mContext, mClassDay.weekFrom, mClassDay.weekday);
        for (IntRange usedSectionRange : usedSectionRanges) {
            for (int i = usedSectionRange.from; i < usedSectionRange.to + 1; i++) {
                mFreeSectionMarker.put(i, false);
            }
        }
    }

    // Prefers two consecutive free sections, otherwise a single free one; marks them as used.
    public static IntRange getFirstBestFreeSectionRange(SparseArrayCompat<Boolean> freeSectionMarker, int maxSection) {
        // Scans sections in ascending order and returns at the first free one. Example with
        // maxSection 12 and sections 1 to 3 used: i=4 is free and 5 is free, so it returns 4..5
        // and marks both used. If 5 were used, it returns 4 alone. The next call then continues
        // past what this call took.
        for (int i = 1; i < maxSection + 1; i++) {
            // At the last section "next" is forced to false, so a final free section is returned
            // alone and never paired with the sentinel.
            boolean now = freeSectionMarker.get(i), next = (i + 1 > maxSection) ? false : freeSectionMarker.get(i + 1);
            if (now && next) {
                freeSectionMarker.put(i, false);
                freeSectionMarker.put(i + 1, false);

                return new IntRange(i, i + 1);
            }

            if (now) {
                freeSectionMarker.put(i, false);
                return new IntRange(i);
            }
        }
        // Reached when no section is free. createEmptySubject treats a zero bound as "no range"
        // and falls back.
        return new IntRange();
    }

    public IntRange getFirstBestFreeSectionRange() {
        return getFirstBestFreeSectionRange(mFreeSectionMarker, mMaxSection);
    }

    private void initSubjectColor() {
        // Editing keeps the stored colour. Adding asks Subject for a new one.
        if (_subjectForEdit != null) {
            _color = _subjectForEdit.getColor();
        } else {
            _color = Subject.allocColor(mContext);
        }
    }

    /**
     * Each view is looked up with a null check, so a layout that lacks one of these headers or
     * dividers is skipped without error.
     */
    private void initViewsWithColor() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(_color));
        }
        TextView sectionHeaderBasicInfo = (TextView) findViewById(R.id.subject_section_header_basic_info);
        if (sectionHeaderBasicInfo != null) {
            sectionHeaderBasicInfo.setTextColor(_color);
        }

        TextView sectionHeaderPlan = (TextView) findViewById(R.id.subject_section_header_plans);
        if (sectionHeaderPlan != null) {
            sectionHeaderPlan.setTextColor(_color);
        }

        View subjectSectionDivider1 = findViewById(R.id.subject_section_divider_1);
        if (subjectSectionDivider1 != null) {
            subjectSectionDivider1.setBackgroundColor(_color);
        }

        View subjectSectionDivider2 = findViewById(R.id.subject_section_divider_2);
        if (subjectSectionDivider2 != null) {
            subjectSectionDivider2.setBackgroundColor(_color);
        }

    }

    protected void initViews() {
        initViewsWithColor();

        findViewById(R.id.btn_add_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAddPlan();
            }
        });

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Plan rows are added to and removed from this container. Its child count is the number of
        // plans everywhere in this class.
        _planContainer = (LinearLayout) mScrollView.findViewById(R.id.plan_container);

        mInputName = (AutoCompleteTextView) findViewById(R.id.input_name);
        mTeacherName = (EditText) findViewById(R.id.teacher_name);

        mDoneButton = (Button) findViewById(R.id.btn_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave();
            }
        });

        // Edit mode loads every stored row with the same course name, one plan row each. If none
        // is found, _subjectForEdit is cleared and the screen works as an add screen, so isForAdd
        // becomes true.
        if (_subjectForEdit != null) {
            mInputName.setText(_subjectForEdit.name);
            mTeacherName.setText(_subjectForEdit.teacherName);
            List<Subject> subjectsByName = Subjects.getSubjectsByName(mContext, _subjectForEdit.name);
            if (subjectsByName == null || subjectsByName.isEmpty()) {
                _subjectForEdit = null;
            } else {
                for (Subject subject : subjectsByName) {
                    createSubjectPlanView(subject);
                }
            }
        } else {
            // Add mode only: typing one character suggests names of existing courses. Picking one
            // fills in that course's teacher.
            final Map<String, Subject> subjectMap = Subjects.subjectsMap(mContext);
            mInputName.setThreshold(1);
            mInputName.setAdapter(new AutoCompleteStringAdapter(SubjectEditorActivity.this, ArrayUtils.list(subjectMap.keySet())));
            mInputName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) parent.getItemAtPosition(position);
                    Subject item = subjectMap.get(name);
                    if (item != null) {
                        mTeacherName.setText(item.teacherName);
                    }
                }
            });
        }
    }

    private boolean isForAdd() {
        return _subjectForEdit == null;
    }

    @Override
    protected int layoutResId() {
        return R.layout.subject_editor_v2;
    }

    public void onCancel(View view) {
        if (view != null) {
            view.clearFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 22 is the one goEditTimeFor starts the time editor with. The result goes to
        // the row saved in mCurrentEditPlanView.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            Subject subject = data.getParcelableExtra("com.zenlebex.youjia.subject");
            if (subject != null) {
                onTimeSet(mCurrentEditPlanView, subject);
            } else if (YoujiaLog.DEBUG) {
                YoujiaLog.e("wtf subject time is null");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void goAddPlan() {
        // Builds a default Subject, then appends a row for it.
        Subject subject = createEmptySubject();
        createSubjectPlanView(subject);
    }

    private Subject createEmptySubject() {
        Subject subject;

        // The same weekday and start-week condition as in onCreate, so
        // getFirstBestFreeSectionRange is only used when the marker was filled.
        if (mClassDay.weekday >= 0 && mClassDay.weekFrom > 0) {

            IntRange intRange;
            // A section range passed in by the caller is used for the first plan only. Later "add
            // plan" taps then pick free sections instead of repeating the same one.
            if (mSectionRange.to > 0 && mSectionRange.from > 0 && _planContainer.getChildCount() == 0) {
                intRange = new IntRange(mSectionRange.from, mSectionRange.to);
                mSectionRange.from = 0;
                mSectionRange.to = 0;
            } else {
                intRange = getFirstBestFreeSectionRange();
            }

            // Any range with a zero bound becomes sections 5 to 6. That includes the empty range
            // returned when no section is free and the zeroed caller range.
            if (intRange.from == 0 || intRange.to == 0) {
                intRange.from = 5;
                intRange.to = 6;
            }

            subject = Subject.createEmpty(mClassDay.weekday, mClassDay.weekFrom, intRange);
        } else {
            subject = Subject.createEmpty();
        }

        return subject;
    }

    /**
     * Stored as the plain tag of each plan row, so save-time code can reach the row's widgets
     * without looking them up again.
     */
    static class PlanViewHolder {
        public TextView time;
        public TextView location;
        public ClassDayButton classDayButton;
        public Button sectionRangeButton;
        public WeekFlagButton weekFlagButton;
    }


    private View createSubjectPlanView(Subject subject) {
        // Inflated with the container as parent but not attached. It is attached below with
        // addView, after its number is computed.
        final View planView = getLayoutInflater().inflate(R.layout.subject_editor_plan_item, _planContainer, false);
        final TextView subjectTime = (TextView) planView.findViewById(R.id.subject_time);
        final TextView subjectLocation = (TextView) planView.findViewById(R.id.subject_location);
        final TextView planNum = (TextView) planView.findViewById(R.id.plan_num);
        final View btnDelete = planView.findViewById(R.id.btn_delete);

        final PlanViewHolder holder = new PlanViewHolder();

        holder.time = subjectTime;
        holder.location = subjectLocation;
        planView.setTag(holder);
        // The Subject under key_subject is the row's live model. Pickers edit it, onTimeSet may
        // replace it, and save reads it.
        planView.setTag(R.id.key_subject, subject);

        setSubjectTime(holder, subject);

        // The number is the row count before this row is added, so the first row shows 1. Numbers
        // are set once and not recomputed when a row is removed.
        planNum.setText(String.valueOf(_planContainer.getChildCount() + 1));
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Subject subjectInPlan = (Subject) planView.getTag(R.id.key_subject);
                // Only stored rows go to the delete list. An unsaved row is simply dropped from
                // the container.
                if (subjectInPlan.isOld()) {
                    mDeletedSubjects.add(subjectInPlan);
                }
                _planContainer.removeView(planView);
            }
        });

        _planContainer.addView(planView);

        subjectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Subject subjectInPlan = (Subject) planView.getTag(R.id.key_subject);
                goEditTimeFor(planView, subjectInPlan);
            }
        });

        // mClassDay is overwritten with this subject's values. The copy below becomes the button's
        // own starting value for the picker.
        mClassDay.weekFrom = subject.weekFrom;
        mClassDay.weekTo = subject.weekTo;
        mClassDay.weekFlag = subject.oddEvenFlag;
        mClassDay.weekday = subject.weekday;

        final ClassDayButton classDayButton = (ClassDayButton) planView.findViewById(R.id.class_day_button);
        holder.classDayButton = classDayButton;
        classDayButton.setValue(mClassDay);

        ClassDay classDay = new ClassDay();
        classDay.copyFrom(mClassDay);
        classDayButton.setTag(classDay);

        classDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassDayPickerDialog dialog = new ClassDayPickerDialog(
                        SubjectEditorActivity.this, new ClassDayPicker.OnClassDayChangeListener() {
                    // A pick updates the button, the shared mClassDay and the row's Subject. It
                    // also refreshes the week-flag button, because save reads the flag from that
                    // button.
                    @Override
                    public void onClassDayChange(ClassDay classDay) {
                        classDayButton.setValue(classDay);
                        mClassDay.copyFrom(classDay);

                        Subject subjectInPlan = (Subject) planView.getTag(R.id.key_subject);
                        subjectInPlan.weekFrom = classDay.weekFrom;
                        subjectInPlan.weekTo = classDay.weekTo;
                        subjectInPlan.oddEvenFlag = classDay.weekFlag;
                        subjectInPlan.weekday = classDay.weekday;
                        holder.weekFlagButton.setValue(classDay.weekFlag);
                        classDayButton.setTag(classDay);
                    }
                },
                        (ClassDay) classDayButton.getTag()
                );

                dialog.show();
            }
        });

        // mSectionRange is reused as scratch here. createEmptySubject only reuses a caller range
        // while no row exists, so after this its values serve only as the label and tag copy.
        mSectionRange.from = subject.sectionFrom;
        mSectionRange.to = subject.sectionTo;
        mSectionRange.weekday = subject.weekday;

        final Button sectionRangeButton = (Button) planView.findViewById(R.id.section_range_button);
        holder.sectionRangeButton = sectionRangeButton;
        sectionRangeButton.setText(mSectionRange.label());


        SectionRange sectionRange = new SectionRange();
        sectionRange.copyFrom(mSectionRange);
        sectionRange.weekday = mSectionRange.weekday;
        sectionRangeButton.setTag(sectionRange);

        sectionRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionRangePickerDialog dialog = new SectionRangePickerDialog(
                        SubjectEditorActivity.this, new SectionsPicker.OnSectionRangeChangeListener() {
                    // Writes the picked sections and weekday into the row's Subject and keeps the
                    // picked range as the tag, so the next dialog opens on it.
                    @Override
                    public void onSectionRangeChange(SectionRange sectionRange) {
                        sectionRangeButton.setText(sectionRange.label());
                        mSectionRange.copyFrom(sectionRange);

                        Subject subjectInPlan = (Subject) planView.getTag(R.id.key_subject);
                        subjectInPlan.sectionFrom = sectionRange.from;
                        subjectInPlan.sectionTo = sectionRange.to;
                        subjectInPlan.weekday = sectionRange.weekday;
                        sectionRangeButton.setTag(sectionRange);

                    }
                },
                        (SectionRange) sectionRangeButton.getTag()
                );

                dialog.show();
            }
        });

        WeekFlagButton weekFlagButton = (WeekFlagButton) planView.findViewById(R.id.week_flag_button);
        holder.weekFlagButton = weekFlagButton;
        weekFlagButton.setValue(subject.oddEvenFlag);

        return planView;
    }

    /**
     * Holds the row whose time editor is open, so onActivityResult knows which row to update. It
     * is replaced on each new edit.
     */
    private View mCurrentEditPlanView;

    protected void goEditTimeFor(View planView, Subject subjectInPlan) {
        mCurrentEditPlanView = planView;

        Intent intent = new Intent(mContext, SubjectTimeEditorActivity.class);
        // The Subject is parcelled into the Intent. The editor returns its own Subject under the
        // same key, and onTimeSet stores that in the row.
        intent.putExtra("com.zenlebex.youjia.subject", subjectInPlan);

        startActivityForResult(intent, 22);
    }

    private void setSubjectTime(PlanViewHolder holder, Subject subject) {

        if (YoujiaLog.DEBUG) {
            YoujiaLog.d("holder = " + holder + ", subject=" + subject);
        }
        // A missing holder throws only in debug builds. In release builds the labels are left
        // unchanged.
        if (holder == null) {
            if (YoujiaLog.DEBUG) {
                throw new IllegalStateException("PlanViewHolder is null");
            }
        } else {
            // A stub Subject has not had its time set yet, so its labels stay blank rather than
            // showing placeholder values.
            if (subject.isStubValue) {
                holder.time.setText("");
                holder.location.setText("");
            } else {
                holder.time.setText(subject.createTimeLabel());
                holder.location.setText(Str.nullToEmpty(subject.location));
            }
        }


    }

    final void attemptSave() {

        // Clears errors from an earlier attempt before checking again.
        mInputName.setError(null);
        mTeacherName.setError(null);

        _cname = mInputName.getText() == null ? null : mInputName.getText().toString().trim();
        _tname = mTeacherName.getText() == null ? null : mTeacherName.getText().toString().trim();

        View focusView = null;
        boolean cancel = false;

        // Checks run teacher, then course name, then each location. The last failing field wins
        // focus, so an empty location is focused before the name, and the name before the teacher.
        if (TextUtils.isEmpty(_tname)) {
            mTeacherName.setError(getString(R.string.tname_cant_null));
            focusView = mTeacherName;
            cancel = true;
        }

        if (TextUtils.isEmpty(_cname)) {
            mInputName.setError(getString(R.string.cname_cant_null));
            focusView = mInputName;
            cancel = true;
        }

        int count = _planContainer.getChildCount();

        // With no plans a toast is shown and nothing is saved or focused. Any name or teacher
        // errors set above stay visible.
        if (count < 1) {
            showWarnToast(getString(R.string.subject_plan_cant_empty));
        } else {

            for (int i = 0; i < count; i++) {
                View childPlanView = _planContainer.getChildAt(i);
                PlanViewHolder holder = (PlanViewHolder) childPlanView.getTag();
                String location = holder.location.getText().toString().trim();
                // Every plan needs a location. Each empty one gets its own error, and the last one
                // found takes focus.
                if (location.length() == 0) {
                    holder.location.setError(getString(R.string.location_cant_null));
                    focusView = holder.location;
                    cancel = true;
                }
            }

            // Whenever cancel is true, one of the checks has set focusView, so it is not null
            // here.
            if (cancel) {
                focusView.requestFocus();
            } else {
                doAddNewSubjects();
            }
        }
    }

    private void doAddNewSubjects() {

        // _cname and _tname were set by attemptSave just before. extractSubjectList copies them
        // into every plan.
        List<Subject> newSubjects = extractSubjectList();
        if (newSubjects.isEmpty()) {
            Toasts.showFailure(mContext, "课程信息错误，无法添加");
        } else {
            DialogMaster.showProgressDialog(this, getString(R.string.saving));
            for (Subject subject : newSubjects) {
                // A positive _id means the row already exists and is updated. Otherwise it is
                // inserted.
                if (subject._id > 0) {
                    updateSubject(subject);
                } else {
                    addSubject(subject);
                }
            }

            // Deletions run after inserts and updates. The list is not cleared because the
            // activity finishes next.
            for (Subject subject : mDeletedSubjects) {
                Subjects.delete(mContext, subject);
            }

            DialogMaster.dismissDialog();
            // Shows the first plan's Subject. finish() then closes this editor, so Back does not
            // return to it.
            viewSubjectDetails(newSubjects.get(0));
        }
    }


    private void viewSubjectDetails(Subject subject) {
        Intent intent = new Intent(this, SubjectDetailv2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.zenlebex.youjia.subject", subject);
        startActivity(intent);
        finish();
    }

    void giveUp() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation on every finish, including the one after a save.
        overridePendingTransition(0, R.anim.activity_close_exit);
    }

    private void showWarnToast(String msg) {
        Toasts.showFailure(mContext, msg);
    }

    private List<Subject> extractSubjectList() {
        // One Subject per plan row, in on-screen order. With at least one row the list is never
        // empty.
        List<Subject> subjectList = new ArrayList<>();
        int count = _planContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View childPlanView = _planContainer.getChildAt(i);
            Subject subject = retrieveSubjectFromPlanView(childPlanView);
            subjectList.add(subject);
        }
        return subjectList;
    }

    private Subject retrieveSubjectFromPlanView(View planView) {
        PlanViewHolder holder = (PlanViewHolder) planView.getTag();

        CharSequence val = holder.location.getText();
        String where = val == null ? "" : val.toString().trim();

        // The tagged Subject is changed in place, so the same object is both saved and shown in
        // the row.
        Subject planSubject = (Subject) planView.getTag(R.id.key_subject);

        planSubject.name = _cname;
        planSubject.teacherName = _tname;
        planSubject.location = where;
        // The week flag is read from its button at save time; the time editor and the class-day
        // picker keep the button in step with what they set.
        planSubject.oddEvenFlag = holder.weekFlagButton.getValue();

        return planSubject;
    }

    private void addSubject(Subject subject) {
        // A plan set by its buttons alone never went through onTimeSet.
        if (subject.isStubValue) {
            // Source 1 marks a subject created on the add screen, 2 one added while editing.
            // onTimeSet uses the same rule.
            subject.sourceFrom = isForAdd() ? 1 : 2;
            subject.term = mLogin.getCurrentTerm();
            subject.setColor(_color);
        }
        Subjects.addSubject(mContext, subject);
        uploadSubject(subject);
    }

    private void updateSubject(Subject subject) {
        Subjects.updateSubject(mContext, subject);
        uploadSubject(subject);
    }

    private void uploadSubject(Subject subject) {
    }

    /**
     * Back asks for confirmation instead of closing. giveUp calls the superclass directly, so that
     * path skips this override and closes the screen.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialogOnGiveUp();
    }

    private void showConfirmDialogOnGiveUp() {
        DialogMaster.builder(this).setTitle(R.string.title_tips)
                .setMessage("客官,确定放弃" + getActivityTitle() + "?")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        giveUp();
                    }
                }).show();
    }

    public void onTimeSet(View planView, Subject subject) {

        // A new Subject coming back from the time editor gets its source, term, colour and a
        // modified time in Unix seconds. It also stops being a stub, so addSubject does not fill
        // these in again.
        if (subject.isNew()) {
            if (isForAdd()) {
                subject.sourceFrom = 1;
            } else {
                subject.sourceFrom = 2;
            }

            subject.isStubValue = false;
            subject.term = mLogin.getCurrentTerm();
            subject.modified = System.currentTimeMillis() / 1000;
            subject.setColor(_color);
        }

        List<Subject> conflictedSubjects = Subjects.getConflictedSubjects(mContext, subject);

        // Two or more conflicts reject the time, and a new subject's row is removed entirely.
        // One conflict only warns, and the time is kept.
        if (conflictedSubjects.size() > 1) {
            String msg = getString(R.string.warn_two_more_subject_in_same_time) + conflictedSubjects.get(0).name + "\n" + conflictedSubjects.get(1).name;
            showWarnToast(msg);
            if (subject.isNew()) {
                // A rejected new Subject loses its row at once. A stored one keeps its row and its
                // earlier time, because the tag is not replaced.
                _planContainer.removeView(planView);
            }
        } else {
            if (conflictedSubjects.size() > 0) {
                String msg = getString(R.string.subject_already_have_one, conflictedSubjects.get(0).name);
                showWarnToast(msg);
            }
            // The returned Subject replaces the row's model, so later picker changes and the save
            // act on the edited object.
            planView.setTag(R.id.key_subject, subject);
            PlanViewHolder holder = (PlanViewHolder) planView.getTag();
            setSubjectTime(holder, subject);
            holder.weekFlagButton.setValue(subject.oddEvenFlag);
        }
    }

}
