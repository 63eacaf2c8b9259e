/*
 * Collects a subject's name, teacher, location, weeks, weekday, section range and odd/even week
 * flag, and stores it through Subjects.addSubject. The entry is either a brand-new subject or an
 * extra lesson cloned from a subject passed in the intent. onCreate seeds the shared ClassDay and
 * SectionRange from intent extras, and the two picker dialogs write back into those same objects
 * while keeping their weekday fields equal. When the done button is tapped, attemptSave reads that
 * state. It then refreshes the widget and finishes, or leaves the screen open when the name is
 * missing.
 */
package com.zenlebex.timetable.ui.subject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.SectionRange;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.util.ArrayUtils;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.widget.AutoCompleteStringAdapter;
import com.zenlebex.timetable.widget.ClassDay;
import com.zenlebex.timetable.widget.ClassDayButton;
import com.zenlebex.timetable.widget.ClassDayPicker;
import com.zenlebex.timetable.widget.SectionsPicker;
import com.zenlebex.timetable.widget.WeekFlagButton;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.appwidget.UpdateTimeTableToWidgetService;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for two cases: adding a new subject, or adding another lesson to the subject passed in
 * the "com.zenlebex.youjia.subject" extra.
 */
public class SubjectAddActivity extends AppActivity {

    private AutoCompleteTextView mInputName;
    private WeekFlagButton mWeekFlagButton;
    private Button mDoneButton;
    /**
     * Non-null only when a subject came in the intent extra; its presence alone picks the
     * add-lesson path in isAddLesson and isAddSubject.
     */
    private Subject mInitSubject;
    EditText mInputLocation;
    EditText mTeacherName;
    /**
     * Shared, mutable selection state: the picker callbacks copy values into these objects instead
     * of replacing them, so the save methods read the same instances the buttons were set from.
     */
    ClassDay mClassDay;
    ClassDayButton mClassDayButton;
    SectionRange mSectionRange;
    Button mSectionRangeButton;

    /**
     * Starts empty; in add-subject mode it is replaced by all existing subjects keyed by name,
     * which the autocomplete offers and the item-click listener looks up.
     */
    Map<String, Subject> subjectsMap = new HashMap<String, Subject>();

    @Override
    protected int layoutResId() {
        return R.layout.activity_subject_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClassDay = new ClassDay();
        mSectionRange = new SectionRange();
        Intent intent = getIntent();
        mInitSubject = intent.getParcelableExtra("com.zenlebex.youjia.subject");
        // An absent extra yields -1, and any value below 1 falls back to the current week of the
        // term from mLogin.
        int defaultWeek = intent.getIntExtra("week_from", -1);
        if (defaultWeek < 1) {
            defaultWeek = mLogin.weekOfTerm();
        }
        mClassDay.weekFrom = defaultWeek;
        mClassDay.weekTo = intent.getIntExtra("week_from", defaultWeek);
        mClassDay.weekday = intent.getIntExtra("weekday", Dates.todayOfWeek());
        // Without section extras the range defaults to sections 3 to 4; with only section_from
        // given, e.g. 5, the end becomes 6.
        mSectionRange.from = intent.getIntExtra("section_from", 3);
        mSectionRange.to = intent.getIntExtra("section_to", mSectionRange.from + 1);
        // The section range carries its own weekday, kept equal to the class day's so both buttons
        // agree; the picker callbacks below restore this after every change.
        mSectionRange.weekday = mClassDay.weekday;

        mInputName = (AutoCompleteTextView) findViewById(R.id.input_name);
        mInputLocation = (EditText) findViewById(R.id.input_location);
        mTeacherName = (EditText) findViewById(R.id.teacher_name);
        // When adding a lesson, name and teacher come from the existing subject and are locked,
        // because addLesson takes them from the clone; location stays editable.
        if (mInitSubject != null) {
            mInputName.setText(mInitSubject.name);
            mInputName.setEnabled(false);
            mTeacherName.setText(mInitSubject.teacherName);
            mTeacherName.setEnabled(false);
        } else {
            // 所有已有课程
            subjectsMap = Subjects.subjectsMap(mContext);
            // A threshold of 1 starts suggesting existing subject names after a single typed
            // character.
            mInputName.setThreshold(1);
            mInputName.setAdapter(new AutoCompleteStringAdapter(this, ArrayUtils.list(subjectsMap.keySet())));
            mInputName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String subjectName = (String) parent.getItemAtPosition(position);
                    Subject subject = subjectsMap.get(subjectName);
                    // Picking a suggestion prefills teacher and location from the stored subject;
                    // the null check covers a name absent from the map.
                    if (subject != null) {
                        mTeacherName.setText(subject.teacherName);
                        mInputLocation.setText(subject.location);
                    }
                }
            });
        }

        mClassDayButton = (ClassDayButton) findViewById(R.id.class_day_button);
        mClassDayButton.setValue(mClassDay);
        mClassDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassDayPickerDialog();
            }
        });
        mSectionRangeButton = (Button) findViewById(R.id.section_range_button);
        mSectionRangeButton.setText(mSectionRange.label());
        mSectionRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSectionRangePickerDialog();
            }
        });
        mWeekFlagButton = (WeekFlagButton) findViewById(R.id.week_flag_button);
        mWeekFlagButton.setValue(0);

        mDoneButton = (Button) findViewById(R.id.btn_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave();
            }
        });
    }


    /**
     * Saving runs synchronously between showing and dismissing the progress dialog. After a save
     * the widget service is started so the home-screen widget reflects the change, and the screen
     * closes.
     */
    final void attemptSave() {
        DialogMaster.showProgressDialog(this, getString(R.string.saving));
        // Exactly one branch runs, since both tests are complements of the same null check on
        // mInitSubject.
        if (isAddSubject()) {
            addSubject();
        } else if (isAddLesson()) {
            addLesson();
        }
        DialogMaster.dismissDialog();
        // An empty name leaves its error on the field and the screen open with the input.
        if (mInputName.getError() != null) {
            return;
        }
        startService(new Intent(this, UpdateTimeTableToWidgetService.class));
        finish();
    }

    private void addLesson() {
        // The clone supplies the fields not set below, such as name and teacher, which the form
        // shows locked.
        Subject lesson = mInitSubject.clone();
        lesson.oddEvenFlag = mWeekFlagButton.getValue();
        lesson.weekday = mClassDay.weekday;
        lesson.weekFrom = mClassDay.weekFrom;
        lesson.weekTo = mClassDay.weekTo;
        lesson.sectionFrom = mSectionRange.from;
        lesson.sectionTo = mSectionRange.to;
        lesson.location = mInputLocation.getText().toString().trim();
        // The source value here is 2, against 1 for a brand-new subject in addSubject.
        lesson.sourceFrom = 2;
        lesson.term = mLogin.getCurrentTerm();
        Subjects.addSubject(mContext, lesson);
    }

    private void addSubject() {
        // Reset errors.
        mInputName.setError(null);

        String name = mInputName.getText().toString().trim();
        String location = mInputLocation.getText().toString().trim();

        // A blank or whitespace-only name, trimmed to empty, sets the error and focus and returns
        // before anything is stored; attemptSave then leaves the screen open.
        if (TextUtils.isEmpty(name)) {
            mInputName.setError(getString(R.string.cname_cant_null));
            mInputName.requestFocus();
            return;
        }

        String teacherName = mTeacherName.getText().toString().trim();

        Subject subject = new Subject();
        subject.name = name;
        subject.teacherName = teacherName;
        subject.oddEvenFlag = mWeekFlagButton.getValue();
        subject.weekday = mClassDay.weekday;
        subject.weekFrom = mClassDay.weekFrom;
        subject.weekTo = mClassDay.weekTo;
        subject.sectionFrom = mSectionRange.from;
        subject.sectionTo = mSectionRange.to;
        subject.location = location;
        subject.sourceFrom = 1;
        subject.term = mLogin.getCurrentTerm();
        Subjects.addSubject(mContext, subject);
    }

    final void showClassDayPickerDialog() {
        // The dialog starts from mClassDay; on change the values are copied in, the section range
        // takes the new weekday, and its button label is rebuilt from that range.
        ClassDayPickerDialog dlg = new ClassDayPickerDialog(this, new ClassDayPicker.OnClassDayChangeListener() {
            @Override
            public void onClassDayChange(ClassDay classDay) {
                mClassDayButton.setValue(classDay);
                mClassDay.copyFrom(classDay);
                mSectionRange.weekday = classDay.weekday;
                mSectionRangeButton.setText(mSectionRange.label());
            }
        }, mClassDay);
        dlg.show();
    }

    final void showSectionRangePickerDialog() {
        SectionRangePickerDialog dlg = new SectionRangePickerDialog(this, new SectionsPicker.OnSectionRangeChangeListener() {
            @Override
            public void onSectionRangeChange(SectionRange range) {
                mSectionRangeButton.setText(range.label());
                mSectionRange.copyFrom(range);
                // The section picker can change the weekday too, so the new value is written into
                // both objects and the class-day button is redrawn.
                mSectionRange.weekday = mClassDay.weekday = range.weekday;
                mClassDayButton.setValue(mClassDay);
            }
        }, mSectionRange);
        dlg.show();
    }

    /**
     * True exactly when a subject was passed in; isAddSubject is its complement.
     */
    public boolean isAddLesson() {
        return mInitSubject != null;
    }


    // 添加课程
    public boolean isAddSubject() {
        return mInitSubject == null;
    }
}
