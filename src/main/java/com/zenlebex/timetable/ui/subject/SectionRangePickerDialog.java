/*
 * Wraps a SectionsPicker in a dialog and reports the chosen section range to the caller's
 * listener. The dialog registers itself as the picker's listener and keeps the latest range in
 * mSectionRange. OK forwards that range and dismisses, while Cancel only dismisses.
 */
package com.zenlebex.timetable.ui.subject;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenlebex.timetable.model.SectionRange;
import com.zenlebex.timetable.widget.SectionsPicker;
import com.zenlebex.youjia.R;

public class SectionRangePickerDialog extends Dialog implements
        SectionsPicker.OnSectionRangeChangeListener {
    private SectionsPicker mSectionRangePicker;
    private Context mContext;
    SectionsPicker.OnSectionRangeChangeListener mSectionRangeChangeListener;
    /**
     * Starts as the caller's range and is replaced by each change the picker reports. If the
     * picker reports no change, OK returns the initial range, even when that range is null.
     */
    SectionRange mSectionRange;

    public SectionRangePickerDialog(Context context,
            SectionsPicker.OnSectionRangeChangeListener listener,
            SectionRange sectionRange) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mSectionRangeChangeListener = listener;
        mSectionRange = sectionRange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_sections_picker_wrapper);

        mSectionRangePicker = (SectionsPicker) this
                .findViewById(R.id.section_range_picker);
        mSectionRangePicker.setOnSectionRangeChangeListener(this);

        // A null initial range leaves the picker at its own default values.
        if (mSectionRange != null) {
            mSectionRangePicker.setValue(mSectionRange.from, mSectionRange.to,
                    mSectionRange.weekday);
        }

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionRangePickerDialog.this.mSectionRangeChangeListener
                        .onSectionRangeChange(mSectionRange);
                SectionRangePickerDialog.this.dismiss();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionRangePickerDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onSectionRangeChange(SectionRange sectionRange) {
        // Only stores the range; nothing reaches the outer listener until OK is pressed.
        mSectionRange = sectionRange;
    }

}
