/*
 * Lets the user create or edit an exam's name, location, date, start time, duration and remarks,
 * then saves it to the local database. onCreate takes the exam from the intent, or for a CET type
 * loads it from the database, and leaves if none is found. initViews then installs listeners,
 * builds the remark inputs and fills the pickers from the exam. The hour, minute and duration
 * pickers hold positions into resource int arrays, and both filling and saving translate through
 * those arrays. Typing a name that contains a CET keyword swaps the remark inputs between the CET
 * set and a single default one, tracked by mIsCETRemarkViewShown.
 */
package com.zenlebex.timetable.ui.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zenlebex.timetable.model.BaseExam;
import com.zenlebex.timetable.model.ClassTime;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.ExamRemark;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.util.ArrayUtils;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.appwidget.UpdateExamToWidgetService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.zenlebex.youjia.ui.util.TextWatcherAdapter;
import zenlebex.ui.Anims;
import zenlebex.ui.Toasts;

public class ExamEditorActivity extends AppActivity {

    @InjectView(R.id.exam_editor_name)
    EditText inputName;
    @InjectView(R.id.exam_editor_location)
    EditText inputLocation;
    @InjectView(R.id.exam_editor_month)
    NumberPicker inputMonth;
    @InjectView(R.id.exam_editor_day)
    NumberPicker inputDay;
    @InjectView(R.id.exam_editor_hour)
    NumberPicker inputHour;
    @InjectView(R.id.exam_editor_minute)
    NumberPicker inputMinute;
    @InjectView(R.id.exam_editor_duration)
    NumberPicker inputDuration;

    @InjectView(R.id.exam_editor_giveup)
    Button giveUpButton;
    @InjectView(R.id.exam_editor_ok)
    Button okButton;

    @InjectView(R.id.exam_editor_remark_container)
    LinearLayout remarksContainer;
    @InjectView(R.id.scroll_view)
    ScrollView mScrollView;

    /**
     * Set when the screen opens to edit remarks, which makes initViews scroll to the bottom. It is
     * true for every exam loaded by CET type.
     */
    private boolean mIsForEditExamRemark = false;
    /**
     * Whether the remark container currently holds the CET remark set. The name watcher compares
     * against it, so it rebuilds the inputs only when the keyword's presence changes.
     */
    boolean mIsCETRemarkViewShown;

    /**
     * Builds the separator placed between remark inputs. It stretches its image to fill its bounds
     * and is inset by padding_normal on both sides. The caller gives it full width and two_dip
     * height.
     */
    private View createRemarkDivider() {
        ImageView dividerRemark = new ImageView(mContext);
        dividerRemark.setImageResource(R.drawable.exam_share_split_line);
        int paddingInPixel = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        dividerRemark.setScaleType(ImageView.ScaleType.FIT_XY);
        dividerRemark.setPadding(paddingInPixel, 0, paddingInPixel, 0);
        return dividerRemark;
    }

    /**
     * Reads the remark inputs back into models in container order. Divider ImageViews are skipped
     * because only TextView children count. Each input's tag gives the remark name and its hint
     * gives the label, as set by initRemarkView. The text is trimmed, so a blank input yields an
     * empty value.
     */
    private List<ExamRemark> extractExamRemarks() {
        int count = remarksContainer.getChildCount();
        List<ExamRemark> remarks = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            View childView = remarksContainer.getChildAt(i);
            if (childView instanceof TextView) {
                TextView input = (TextView) childView;
                ExamRemark remark = new ExamRemark(
                        input.getTag().toString(),
                        input.getHint().toString(),
                        input.getText().toString().trim());
                remarks.add(remark);
            }
        }

        return remarks;
    }

    /**
     * Guards attemptSaveExam against running its save a second time while one is in progress.
     */
    private boolean _saving;
    /**
     * The exam being edited, set only in onCreate. Saving writes the form into this object before
     * storing it.
     */
    private Exam _exam;

    /**
     * Linear search for the first position holding value, or -1 when absent. It turns stored
     * hours, minutes and durations back into picker positions.
     */
    private int indexValue(int[] values, int value) {
        for (int i = 0; i < values.length; ++i) {
            if (value == values[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets picker ranges, then today's date and default time indexes, then overrides them from the
     * existing exam. setValue does not call the month listener, so each month set here caps the
     * day range itself before its day is set.
     */
    /**
     * Caps the day picker to the real length of the month in the year that saving guesses for it.
     */
    private void capDayToMonth(int month) {
        inputDay.setMaxValue(Dates.daysOfMonth(Dates.guessYear(month), month));
    }

    /**
     * setValue keeps a picker's value within its min and max, so each range is set before its
     * value.
     */
    private void initNumberPicker() {
        final Resources resources = getResources();
        final Date today = new Date();

        inputMonth.setMaxValue(12);
        inputMonth.setMinValue(1);
        // Date.getMonth counts from 0, so January becomes 1 to match the picker's 1 to 12 range.
        inputMonth.setValue(today.getMonth() + 1);

        capDayToMonth(inputMonth.getValue());
        inputDay.setMinValue(1);
        inputDay.setValue(today.getDate());

        final int[] hourValues = resources.getIntArray(R.array.exam_hour_values);
        // The hour picker's value is a position in hourValues, while the displayed strings show
        // the real hours. For example, a value of 2 shows hourValues[2].
        inputHour.setDisplayedValues(ArrayUtils.toStringArray(hourValues));
        inputHour.setMinValue(0);
        inputHour.setMaxValue(hourValues.length - 1);

        // These defaults are positions, not times: 8 selects hourValues[8], and the later 5
        // selects durationValues[5].
        inputHour.setValue(8);

        final int[] minutesValues = resources.getIntArray(R.array.exam_minute_values);
        inputMinute.setDisplayedValues(ArrayUtils.toStringArray(minutesValues));
        inputMinute.setMinValue(0);
        inputMinute.setMaxValue(minutesValues.length - 1);

        inputMinute.setValue(0);

        final int[] durationValues = resources.getIntArray(R.array.exam_duration_values);
        inputDuration.setDisplayedValues(ArrayUtils.toStringArray(durationValues));
        inputDuration.setMinValue(0);
        inputDuration.setMaxValue(durationValues.length - 1);

        inputDuration.setValue(5);

        // With an existing exam, each field found in it overrides the default. A date or time that
        // is missing or doesn't parse keeps the default chosen above.
        if (_exam != null) {
            inputName.setText(_exam.getName());
            inputLocation.setText(_exam.getLocation());

            if (Str.isNotEmpty(_exam.getDate())) {
                Date examDate = Dates.dateOf(_exam.getDate());
                if (examDate != null) {
                    inputMonth.setValue(examDate.getMonth() + 1);
                    capDayToMonth(inputMonth.getValue());
                    inputDay.setValue(examDate.getDate());
                }
            }

            ClassTime startTime = Dates.classTimeOf(_exam.getStartTime());
            if (startTime != null) {
                int index = indexValue(hourValues, startTime.hour);
                if (index != -1)
                    inputHour.setValue(index);

                index = indexValue(minutesValues, startTime.minute);
                if (index != -1)
                    inputMinute.setValue(index);

                ClassTime endTime = Dates.classTimeOf(_exam.getEndTime());
                if (endTime != null) {
                    // Duration is recovered as end minus start in minutes. Start 9:00 and end
                    // 11:00 give 660 - 540 = 120, and the position of 120 in durationValues is
                    // selected. If no entry matches, the default stays.
                    index = indexValue(durationValues,
                            (endTime.hour * 60 + endTime.minute)
                                    - (startTime.hour * 60 + startTime.minute));

                    if (index != -1)
                        inputDuration.setValue(index);
                }
            } else {
                // No start time: 9:00 for two hours.
                inputHour.setValue(indexValue(hourValues, 9));
                inputMinute.setValue(indexValue(minutesValues, 0));
                inputDuration.setValue(indexValue(durationValues, 120));
            }
        }
    }

    /**
     * Rebuilds the remark area from scratch. A null or empty list becomes one default remark. Each
     * remark becomes an EditText tagged with its name and hinted with its label, with a divider
     * between neighbours. Three remarks give five children: input, divider, input, divider, input.
     * Text typed into the old inputs is discarded.
     */
    private void initRemarkView(List<ExamRemark> inputRemarks) {
        List<ExamRemark> remarkList = inputRemarks;

        if (remarkList == null || remarkList.isEmpty()) {
            remarkList = new ArrayList<>();
            remarkList.add(ExamRemark.createDefault());
        }

        remarksContainer.removeAllViews();

        int count = remarkList.size();
        int lastIndex = count - 1;
        int index = -1;
        int heightPixels = getResources().getDimensionPixelSize(R.dimen.two_dip);
        for (ExamRemark remark : remarkList) {
            index++;

            Log.d("ExamEditorActivity", remark.toString());

            EditText remarkInput = (EditText) getLayoutInflater().inflate(R.layout.exam_editor_remarks_layout, remarksContainer, false);
            remarkInput.setTag(remark.name);
            remarkInput.setHint(remark.label);
            // Only a non-empty stored value is written, so an empty one leaves the hint visible.
            if (Str.isNotEmpty(remark.value)) {
                remarkInput.setText(remark.value);
            }

            remarksContainer.addView(remarkInput);

            // No divider follows the last input, so dividers only separate inputs.
            if (index != lastIndex) {
                remarksContainer.addView(createRemarkDivider(), ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
            }
        }
    }

    /**
     * Records the state the name watcher checks, then replaces the remark inputs with the CET set.
     */
    final void showCETRemarkView() {
        mIsCETRemarkViewShown = true;

        List<ExamRemark> cetRemarks = ExamRemark.createCETRemarks();
        initRemarkView(cetRemarks);
    }

    final void showNormalRemarkView() {
        mIsCETRemarkViewShown = false;

        initRemarkView(null);
    }

    /**
     * Validates the form, writes the picker values into _exam and stores it if it changed. It
     * always finishes with result code 2, carrying the trimmed name under "examname". An empty
     * name only shakes its field, and an empty location also shows a failure toast; either case
     * returns before anything is saved.
     */
    @OnClick(R.id.exam_editor_ok)
    public void attemptSaveExam() {
        String name = inputName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Anims.shake(inputName);
            return;
        }

        String location = inputLocation.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            Anims.shake(inputLocation);
            Toasts.showFailure("考试地点不能为空");
            return;
        }

        int month = inputMonth.getValue();
        int day = inputDay.getValue();

        // _saving blocks re-entry and is cleared at the end, after finish().
        if (!_saving) {
            _saving = true;

            int hour = inputHour.getValue();
            int minute = inputMinute.getValue();
            int duration = inputDuration.getValue();

            Resources resources = getResources();
            int[] hourValues = resources.getIntArray(R.array.exam_hour_values);
            int[] minutesValues = resources.getIntArray(R.array.exam_minute_values);
            int[] durationValues = resources.getIntArray(R.array.exam_duration_values);

            // The year comes from Dates.guessYear for the chosen month, the same guess
            // capDayToMonth uses. This keeps the day range shown in line with the month saved.
            String date = Dates.guessYear(month) + "-" + ArrayUtils.twoDigits(month) + "-" + ArrayUtils.twoDigits(day);
            // Picker values are positions, so each is mapped through its array to the real hour,
            // minute and duration.
            int startHour = hourValues[hour];
            int startMinute = minutesValues[minute];
            int durationMinute = durationValues[duration];
            String startHourText = String.valueOf(startHour) + ":" + ArrayUtils.twoDigits(startMinute);

            // end time wraps around midnight
            int endTimeInMinute = (startHour * 60 + startMinute) + durationMinute;
            // For example, start 23:30 with 120 minutes gives 1410 + 120 = 1530. Then 1530 / 60 =
            // 25, and 25 % 24 = 1, while 1530 % 60 = 30, so the end is 1:30.
            String endHourText = String.valueOf((endTimeInMinute / 60) % 24) + ":" + ArrayUtils.twoDigits(endTimeInMinute % 60);

            _exam.setName(name);
            _exam.setLocation(location);
            _exam.setDate(date);
            _exam.setStartTime(startHourText);
            _exam.setEndTime(endHourText);

            List<ExamRemark> remarks = extractExamRemarks();
            _exam.setExamRemarks(remarks);

            TimetableDatabaseHelper dbHelper = TimetableDatabaseHelper.getHelper(mContext);


            // An unchanged exam skips the database entirely but still returns a result below.
            if (_exam.isDirty()) {
                _exam.markAsFromAdd();

                boolean localSaveSucceed;
                // New exams are inserted and existing ones updated. Only a successful update
                // starts the widget refresh service.
                if (_exam.isNew()) {
                    localSaveSucceed = dbHelper.insertExam(_exam);
                    Toasts.showShort(mContext, localSaveSucceed ? R.string.add_success : R.string.add_failed);
                } else {
                    localSaveSucceed = dbHelper.updateExam(_exam);
                    Toasts.showShort(mContext, localSaveSucceed ? R.string.update_success : R.string.update_failed);
                    if (localSaveSucceed) {
                        Intent service = new Intent(mContext, UpdateExamToWidgetService.class);
                        mContext.startService(service);
                    }
                }

                // A CET exam is marked expired only after its local save succeeded.
                if (localSaveSucceed && _exam.isCET()) {
                    _exam.markExpire();
                }
            }

            Intent data = new Intent();
            data.putExtra("examname", name);
            setResult(2, data);
            finish();

            _saving = false;
        }
    }

    /**
     * Listeners go in before initNumberPicker fills the form, so its setText on the name already
     * passes through the CET watcher.
     */
    protected void initViews() {

        if (mIsForEditExamRemark) {
            // Deferred by 100 ms rather than run during setup, then scrolls to the bottom of the
            // form.
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 100);
        }

        inputName.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable editable) {
                // The keyword check always sees the upper-cased name.
                String text = inputName.getText().toString();
                text = text.toUpperCase();

                // The view is rebuilt only on a change of state, so typing within a CET name keeps
                // the remark text already entered.
                if (BaseExam.containsCETKeyword(text)) {
                    if (!mIsCETRemarkViewShown) {
                        showCETRemarkView();
                    }
                } else {
                    if (mIsCETRemarkViewShown) {
                        showNormalRemarkView();
                    }
                }
            }
        });

        inputMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Shrinks or widens the day range when the user picks another month. A day beyond
                // the new end is pulled in by the picker, so 31 becomes the last day of February.
                capDayToMonth(newVal);
            }
        });

        // Relies on _exam being non-null; onCreate returns before this when no exam is found.
        // Stored remarks of a CET exam count as its CET view, so setting its name below keeps them.
        mIsCETRemarkViewShown = _exam.hasExamRemark() && BaseExam.containsCETKeyword(_exam.getName());
        initRemarkView(_exam.getExamRemarks());

        initNumberPicker();
    }

    @Override
    protected int layoutResId() {
        return R.layout.exam_editor;
    }

    @Override
    public void onBackPressed() {
        DialogMaster.builder(this)
                .setTitle(R.string.title_warn)
                .setMessage(R.string.sure_to_discard_your_edit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @OnClick(R.id.exam_editor_giveup)
    public void onCancel() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findRequiredView fails on a missing id, so the exam_editor layout must already be the
        // content view here.
        ButterKnife.inject(this);

        Intent data = getIntent();
        // There are two entry paths: an exam passed in the intent, or a CET type whose exam is
        // loaded from the database.
        if (data.hasExtra("com.zenlebex.youjia.exam")) {
            _exam = (Exam) getIntent().getSerializableExtra("com.zenlebex.youjia.exam");

            mIsForEditExamRemark = getIntent().getBooleanExtra("is_for_edit_exam_remark", false);
        } else {
            int cetType = data.getIntExtra("cetType", 0);
            Log.i("ExamEditorActivity", " cetType = " + cetType);
            // A type that isn't a CET type leaves _exam null and leads to the exit below.
            if (Exam.isCETType(cetType)) {
                _exam = TimetableDatabaseHelper.getHelper(mContext).getExamByType(cetType);
            }

            if (_exam == null) {
                // navigateUpFromSameTask returns to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(ExamEditorActivity.this);
                return;
            }

            mIsForEditExamRemark = true;
        }

        _saving = false;

        initViews();
    }
}
