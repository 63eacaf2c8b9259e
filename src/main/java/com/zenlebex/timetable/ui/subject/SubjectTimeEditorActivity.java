/*
 * Lets the user edit a subject's week range, odd/even week flag, weekday and section range in two
 * steps, then hands the edited subject back to the caller. onCreate reads the subject from the
 * launching Intent and fills the pickers and radio group from it. nextStep and prevStep move
 * mTimeSection between 1 and 2, and showSectionView updates the buttons and swaps the two panels.
 * On step 2 the next button calls done, which checks the ranges, copies the picker values into the
 * same subject object and returns it as the activity result.
 */
package com.zenlebex.timetable.ui.subject;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.zenlebex.timetable.model.DayOfWeek;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Login;

import zenlebex.ui.Toasts;

/**
 * 编辑subject的时间相关属性
 */
public class SubjectTimeEditorActivity extends Activity
{
    /**
     * Current step, kept between 1 and 2 by getNextStep and getPreStep; step 1 shows the week
     * range panel, step 2 the weekday and section panel.
     */
    private int mTimeSection = 1;
    private LoginBase mLogin;
    private Context context;
    private Button mButtonPrevStep;
    private Button mButtonNextStep;
    private View mWeekRangeSectionView;
    private View mWeekdaySectionRangeSectionView;
    private static final DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

    private NumberPicker mWeekFromPicker;
    private NumberPicker mWeekToPicker;
    private NumberPicker mWeekdayPicker;
    private NumberPicker mSectionFromPicker;
    private NumberPicker mSectionToPicker;

    private RadioGroup mOddEvenFlagRadioGroup;

    /**
     * Subject received from the Intent; done overwrites its time fields in place and sends this
     * same object back.
     */
    private Subject _subject;

    private int getCurrentStep()
    {
        return mTimeSection;
    }

    private int getNextStep()
    {
        // Caps at 2: on step 2 the next step is still 2, so nextStep checks for step 2 first and
        // calls done instead.
        return mTimeSection < 2 ? mTimeSection + 1 : mTimeSection;
    }

    private int getPreStep()
    {
        // Floors at 1, so prevStep on step 1 leaves the step unchanged.
        return mTimeSection > 1 ? mTimeSection - 1 : mTimeSection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pins the activity's window to the bottom of the screen at full width before the layout
        // is set.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setContentView(R.layout.subject_time_editor_activity);
        context = getApplicationContext();
        mLogin = Login.getLogin(context);

        // Expected to be present; the picker setup below reads its fields directly.
        _subject = getIntent().getParcelableExtra("com.zenlebex.youjia.subject");

        mButtonPrevStep  = (Button) findViewById(R.id.subject_btn_prev_step);
        mButtonNextStep = (Button) findViewById(R.id.subject_btn_next_step);

        mWeekRangeSectionView = findViewById(R.id.subject_week_range_section_wrapper);
        mWeekdaySectionRangeSectionView = findViewById(R.id.subject_weekday_section_range_section_wrapper);

        mWeekFromPicker = (NumberPicker) findViewById(R.id.subject_week_from_picker);
        mWeekToPicker = (NumberPicker) findViewById(R.id.subject_week_to_picker);
        mWeekdayPicker = (NumberPicker) findViewById(R.id.subject_weekday_picker);
        mSectionFromPicker = (NumberPicker) findViewById(R.id.subject_section_from_picker);
        mSectionToPicker = (NumberPicker) findViewById(R.id.subject_section_to_picker);

        mOddEvenFlagRadioGroup = (RadioGroup) findViewById(R.id.subject_radio_group_oef);

        // Ranges are set before the stored values below so each value is placed inside its
        // picker's range.
        mWeekFromPicker.setMinValue(1);
        mWeekFromPicker.setMaxValue(22);
        mWeekToPicker.setMinValue(1);
        mWeekToPicker.setMaxValue(22);

        mSectionFromPicker.setMinValue(1);
        // The first section is limited by the logged-in account's section count.
        mSectionFromPicker.setMaxValue(mLogin.maxSection());

        // Weekdays are stored as 0 to 6 and shown with the labels from DayOfWeek, which
        // NumberPicker requires to have at least seven entries.
        mWeekdayPicker.setMinValue(0);
        mWeekdayPicker.setMaxValue(6);
        mWeekdayPicker.setDisplayedValues(DayOfWeek.getDisplayedValues());

        mSectionToPicker.setMinValue(1);
        mSectionToPicker.setMaxValue(16);

        mWeekFromPicker.setValue(_subject.weekFrom);
        mWeekToPicker.setValue(_subject.weekTo);
        mWeekdayPicker.setValue(_subject.weekday);
        mSectionFromPicker.setValue(_subject.sectionFrom);
        mSectionToPicker.setValue(_subject.sectionTo);
        // The radio tagged with the subject's week flag starts checked, so an edit keeps 单周/双周.
        View flagRadio = mOddEvenFlagRadioGroup.findViewWithTag(String.valueOf(_subject.oddEvenFlag));
        if (flagRadio != null)
        {
            mOddEvenFlagRadioGroup.check(flagRadio.getId());
        }

        // Starts on step 1 with its panel and button states.
        showSectionView();
    }

    /**
     * 显示指定时间段的view
     */
    private void showSectionView()
    {

        // Step 1 cannot go back and the next button reads next step; step 2 enables back and turns
        // the next button into done with a darker background.
        if (getCurrentStep() == 1)
        {
            mButtonPrevStep.setEnabled(false);
            mButtonNextStep.setText(R.string.next_step);
            mButtonNextStep.setBackgroundResource(R.drawable.common_btn_blue_light_selector);
        }

        if (getCurrentStep() == 2)
        {
            mButtonNextStep.setText(R.string.done);
            mButtonPrevStep.setEnabled(true);
            mButtonNextStep.setBackgroundResource(R.drawable.common_btn_blue_dark_selector);
        }

        showSectionViewByTimeSection(mTimeSection);
    }

    /**
     * 根据当前时间段，显示对应的编辑UI
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showSectionViewByTimeSection(int timeSection)
    {
        boolean isTimeSection1 = timeSection == 1;
        boolean isTimeSection2 = timeSection == 2;
        final View weekdaySectionRangeWrapper = mWeekdaySectionRangeSectionView;
        final View currentSectionView = mWeekRangeSectionView;

        // withStartAction and withEndAction need Jelly Bean, so older versions only toggle
        // visibility without animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            if (isTimeSection1)
            {
                // Slides the step-2 panel up by its own height, then removes it from layout once
                // the slide ends.
                weekdaySectionRangeWrapper.animate().translationYBy(- weekdaySectionRangeWrapper.getHeight())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                weekdaySectionRangeWrapper.setVisibility(View.GONE);
                            }
                        });


                // The week panel starts below, at the step-2 panel's height, and slides to y 0;
                // e.g. with a 300px step-2 panel it moves from 300 to 0 over 300 ms, becoming
                // visible as it starts.
                currentSectionView.setY(weekdaySectionRangeWrapper.getHeight());
                currentSectionView.animate().y(0f).setDuration(300)
                        .withStartAction(new Runnable() {
                            @Override
                            public void run() {
                                currentSectionView.setVisibility(View.VISIBLE);
                            }
                        });
            }
            else
            {
                // Mirror of step 1: the step-2 panel enters from minus the week panel's height
                // down to 0 while the week panel slides down and is hidden.
                weekdaySectionRangeWrapper.setY(-currentSectionView.getHeight());
                weekdaySectionRangeWrapper.animate().y(0f).setDuration(300)
                        .withStartAction(new Runnable() {
                            @Override
                            public void run() {
                                weekdaySectionRangeWrapper.setVisibility(View.VISIBLE);
                            }
                        });

                currentSectionView.animate().translationYBy(currentSectionView.getHeight())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                currentSectionView.setVisibility(View.GONE);
                            }
                        });
            }
        }
        else
        {
            weekdaySectionRangeWrapper.setVisibility(isTimeSection2 ? View.VISIBLE : View.GONE);
            currentSectionView.setVisibility(isTimeSection1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.subject_time_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up button leaves through the parent activity without setting a result.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void discard(View view)
    {
        // No result is set, so the caller sees the default canceled result and the subject stays
        // unchanged.
        finish();
    }

    public void done()
    {
        int weekFrom = mWeekFromPicker.getValue();
        int weekTo = mWeekToPicker.getValue();
        int sectionFrom = mSectionFromPicker.getValue();
        int sectionTo = mSectionToPicker.getValue();
        // Both ranges are inclusive and may be a single value; e.g. weeks 5 to 3 shows a failure
        // toast and keeps the editor open on step 2.
        if (weekTo < weekFrom)
        {
            Toasts.showFailure(context, "最大周次不正确");
            return;
        }
        if (sectionTo < sectionFrom)
        {
            Toasts.showFailure(context, "最大节次不正确");
            return;
        }

        int weekday = mWeekdayPicker.getValue();
        // The checked radio button's tag holds the flag as a number string, the same tag onCreate
        // used to preselect it.
        int oddEvenFlag = Integer.valueOf(
                mOddEvenFlagRadioGroup.findViewById(mOddEvenFlagRadioGroup.getCheckedRadioButtonId()).getTag().toString());

        // Fields are written only after both checks pass, so a rejected edit leaves the subject
        // untouched.
        _subject.weekFrom = weekFrom;
        _subject.weekTo = weekTo;
        _subject.sectionFrom = sectionFrom;
        _subject.sectionTo = sectionTo;
        _subject.oddEvenFlag = oddEvenFlag;
        _subject.weekday = weekday;

        Intent intent = new Intent();
        // Same extra key as the input, so the caller reads the result the way it passed the
        // subject in.
        intent.putExtra("com.zenlebex.youjia.subject", _subject);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void nextStep(View view)
    {
        // On the last step the next button saves instead of advancing.
        if (getCurrentStep() == 2)
        {
            done();
        }
        else
        {
            mTimeSection = getNextStep();
            showSectionView();
        }
    }

    public void prevStep(View view)
    {
        mTimeSection = getPreStep();
        showSectionView();
    }
}
