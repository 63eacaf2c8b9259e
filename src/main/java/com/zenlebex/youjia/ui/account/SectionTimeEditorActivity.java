/*
 * An activity shown as a full-width panel at the bottom of the screen that edits the start and end
 * time of one SectionTime. The minute pickers hold an index, not minutes: the value times 5 gives
 * the minute. On done the times are checked, written back as "HH:MM" strings, and the SectionTime
 * is returned in the result intent. cancel returns RESULT_CANCELED with no data.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlebex.timetable.model.ClassTime;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.youjia.R;

import zenlebex.ui.Toasts;

public class SectionTimeEditorActivity extends Activity {

    private NumberPicker mStartHourPicker;
    private NumberPicker mStartMinutePicker;
    private NumberPicker mEndHourPicker;
    private NumberPicker mEndMinutePicker;

    private Context mContext;

    /**
     * Comes from the "com.zenlebex.youjia.section_time" extra, or is a new empty SectionTime if
     * that extra is missing; done updates it and returns it under the same key.
     */
    private SectionTime _sectionTime;

    public void cancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void done(View view) {
        int startHour = mStartHourPicker.getValue();
        // Picker index to minutes: index 6 gives 30 and index 3 gives 15.
        int startMinute = mStartMinutePicker.getValue() * 5;
        int endHour = mEndHourPicker.getValue();
        int endMinute = mEndMinutePicker.getValue() * 5;

        int startTimeInMinutes = startHour * 60 + startMinute;
        int endTimeInMinutes = endHour * 60 + endMinute;

        // Equal start and end times pass this check; only an end earlier than the start is
        // rejected. For example, 10:15 gives 615 and 09:30 gives 570. On failure a toast is shown
        // and the activity stays open.
        if (endTimeInMinutes < startTimeInMinutes) {
            Toasts.showFailure(mContext, "时间不正确");
        } else {
            // Zero-padded, so 9 and 30 become "09:30".
            String startTime = String.format("%02d:%02d", startHour, startMinute);
            String endTime = String.format("%02d:%02d", endHour, endMinute);
            _sectionTime.setStartTime(startTime);
            _sectionTime.setEndTime(endTime);

            Intent intent = new Intent();
            intent.putExtra("com.zenlebex.youjia.section_time", _sectionTime);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setContentView(R.layout.time_table_section_time_editor_activity);

        // The application context is used for the failure toast in done.
        mContext = getApplicationContext();

        _sectionTime = (SectionTime) getIntent().getSerializableExtra("com.zenlebex.youjia.section_time");
        if (_sectionTime == null) {
            _sectionTime = SectionTime.createEmpty();
        }

        TextView sectionView = (TextView) findViewById(R.id.section);
        sectionView.setText(_sectionTime.getSectionLabel());

        mStartHourPicker = (NumberPicker) findViewById(R.id.start_hour);
        mStartMinutePicker = (NumberPicker) findViewById(R.id.start_minute);
        mEndHourPicker = (NumberPicker) findViewById(R.id.end_hour);
        mEndMinutePicker = (NumberPicker) findViewById(R.id.end_minute);

        // The range is set before the displayed values because NumberPicker needs enough labels
        // for the whole min to max range.
        mStartHourPicker.setMinValue(0);
        mStartHourPicker.setMaxValue(23);
        mStartHourPicker.setDisplayedValues(SectionTime.getDisplayedHours());

        mEndHourPicker.setMinValue(0);
        mEndHourPicker.setMaxValue(23);
        mEndHourPicker.setDisplayedValues(SectionTime.getDisplayedHours());

        mStartMinutePicker.setMinValue(SectionTime.getMinMinute());
        mStartMinutePicker.setMaxValue(SectionTime.getMaxMinute());
        mStartMinutePicker.setDisplayedValues(SectionTime.getDisplayedMinutes());

        mEndMinutePicker.setMinValue(SectionTime.getMinMinute());
        mEndMinutePicker.setMaxValue(SectionTime.getMaxMinute());
        mEndMinutePicker.setDisplayedValues(SectionTime.getDisplayedMinutes());

        if (_sectionTime.isEmpty()) {
            // The default for a new section is 09:30 to 10:15, since minute indices 6 and 3 mean
            // 30 and 15.
            mStartHourPicker.setValue(9);
            mStartMinutePicker.setValue(6);
            mEndHourPicker.setValue(10);
            mEndMinutePicker.setValue(3);
        } else {
            ClassTime startTime = Dates.classTimeOf(_sectionTime.getStartTime());
            ClassTime endTime = Dates.classTimeOf(_sectionTime.getEndTime());

            mStartHourPicker.setValue(startTime.hour);
            // Integer division rounds down to the 5-minute step, so a stored minute of 47 shows as
            // index 9, which is 45 minutes.
            mStartMinutePicker.setValue(startTime.minute / 5);
            mEndHourPicker.setValue(endTime.hour);
            mEndMinutePicker.setValue(endTime.minute / 5);
        }
    }

}
