/*
 * Lets the user pick the weeks, odd/even pattern and weekday of a class meeting, then hands the
 * result to a ClassDayPicker.OnClassDayChangeListener. The constructor copies an initial ClassDay
 * into the selection fields. In onCreate, click handlers on two grids and three flag buttons edit
 * those fields and redraw, and the two adapters read the same fields to paint highlights. Choosing
 * weeks takes two taps: the first fixes a start and the second an end. OK builds a ClassDay from
 * the fields through getFinalClassDay, calls the listener and dismisses, while Cancel only
 * dismisses.
 */
package com.zenlebex.timetable.ui.subject;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlebex.timetable.widget.ClassDay;
import com.zenlebex.timetable.widget.ClassDayPicker;
import com.zenlebex.youjia.R;

import zenlebex.G;

public class ClassDayPickerDialog extends Dialog {
    /**
     * One flag per cell of the 23-cell week grid: index i stands for week i + 1, and true means
     * the cell is highlighted.
     */
    boolean[] mSelectedWeeks = new boolean[23];
    /**
     * Zero-based grid index of the range start, or -1 when nothing is chosen. mSelectedEnd stays
     * -1 while only a start is chosen, and the click handler reads that as waiting for a second
     * tap.
     */
    int mSelectedFirst = -1;
    int mSelectedEnd = -1;
    /**
     * 0 means both weeks, 1 odd weeks and 2 even weeks, matching the three flag buttons wired in
     * onCreate.
     */
    int mSelectedWeekFlag = 0;
    /**
     * Zero-based position in the seven-cell weekday grid, stored unchanged into ClassDay.weekday.
     */
    int mSelectedWeekday;

    ClassDayPicker.OnClassDayChangeListener mListener;

    Context mContext;

    private ClassDay mInitDay;

    /**
     * Converts the zero-based selection back to one-based weeks. With no end yet, the range is the
     * single start week, so one tap on position 4 gives weekFrom = weekTo = 5. If mSelectedFirst
     * is still -1, both weeks come out as 0.
     */
    final ClassDay getFinalClassDay() {
        ClassDay day = new ClassDay();
        if (mSelectedEnd == -1) {
            day.weekFrom = mSelectedFirst + 1;
            day.weekTo = mSelectedFirst + 1;
        } else {
            day.weekFrom = mSelectedFirst + 1;
            day.weekTo = mSelectedEnd + 1;
        }

        day.weekday = mSelectedWeekday;
        day.weekFlag = mSelectedWeekFlag;

        return day;
    }

    /**
     * A null initDay starts with no week tapped, weekday 0 and both weeks.
     */
    public ClassDayPickerDialog(Context context, ClassDayPicker.OnClassDayChangeListener listener, @Nullable ClassDay initDay) {
        super(context, android.R.style.Theme_Holo_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mListener = listener;
        mInitDay = initDay != null ? initDay : new ClassDay();

        // selection indices are zero-based grid positions, weeks are one-based
        mSelectedFirst = mInitDay.weekFrom - 1;
        // Setting the end as well marks the initial range as complete, so the first tap in the
        // grid starts a fresh selection instead of extending this one.
        mSelectedEnd = mInitDay.weekTo - 1;
        mSelectedWeekday = mInitDay.weekday;
        mSelectedWeekFlag = mInitDay.weekFlag;

        // Highlights the cells inside the one-based initial range: weeks 3 to 5 mark indices 2, 3
        // and 4. Weeks above 23 have no cell and are not shown.
        for (int i = 0; i < mSelectedWeeks.length; i++) {
            if (i + 1 >= mInitDay.weekFrom && i + 1 <= mInitDay.weekTo)
                mSelectedWeeks[i] = true;
            else
                mSelectedWeeks[i] = false;
        }
    }

    /**
     * Paints the week grid: the cell at a position shows week position + 1, green when
     * mSelectedWeeks marks it and white otherwise. getItem returns null, so there is no data
     * object per cell, and the ids are the positions.
     */
    BaseAdapter mSelectWeeksGridViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 23;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView view;
            // The label is set on every bind, since the grid may reuse a cell for another
            // position.
            if (convertView == null) {
                view = new TextView(mContext);
                view.setHeight(G.dp2px(42));
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.BLACK);
            } else {
                view = (TextView) convertView;
            }
            view.setText(String.valueOf(position + 1));

            // Both branches set a background for the same reason as the label: a reused cell must
            // drop the highlight of its old position.
            if (mSelectedWeeks[position])
                view.setBackgroundResource(R.color.holo_green_light);
            else
                view.setBackgroundResource(R.color.white);

            return view;
        }
    };

    /**
     * Uses the same cell style as the week grid for seven weekdays labelled 1 to 7, and only the
     * cell equal to mSelectedWeekday is green.
     */
    BaseAdapter mSelectWeekdayGridViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView view;
            if (convertView == null) {
                view = new TextView(mContext);
                view.setHeight(G.dp2px(42));
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.BLACK);
            } else {
                view = (TextView) convertView;
            }
            view.setText(String.valueOf(position + 1));

            if (position == mSelectedWeekday)
                view.setBackgroundResource(R.color.holo_green_light);
            else
                view.setBackgroundResource(R.color.white);

            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every grid and button looked up below, because findViewById
        // returns null for a missing id and the calls that follow would throw.
        setContentView(R.layout.lesson_class_day_picker_wrapper);

        GridView selectWeeksGrid = (GridView) findViewById(R.id.select_weeks_grid);
        selectWeeksGrid.setAdapter(mSelectWeeksGridViewAdapter);
        selectWeeksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap starts a new single-week selection when nothing is started yet or a range
                // is already complete, and it clears every other cell.
                if (mSelectedFirst == -1 || mSelectedEnd != -1) {
                    mSelectedFirst = position;
                    mSelectedEnd = -1;

                    mSelectedWeeks[position] = true;

                    for (int i = 0; i < mSelectedWeeks.length; i++) {
                        if (i == position)
                            mSelectedWeeks[i] = true;
                        else
                            mSelectedWeeks[i] = false;
                    }
                } else {
                    // The second tap closes the range, and a tap before the start swaps the ends
                    // so first never exceeds end. Tapping position 9 and then 3 gives first 3 and
                    // end 9, which is weeks 4 to 10. Tapping the start cell again gives a one-week
                    // range.
                    if (position < mSelectedFirst) {
                        mSelectedEnd = mSelectedFirst;
                        mSelectedFirst = position;
                    } else {
                        mSelectedEnd = position;
                    }

                    for (int i = 0; i < mSelectedWeeks.length; i++) {
                        if (i >= mSelectedFirst && i <= mSelectedEnd)
                            mSelectedWeeks[i] = true;
                        else
                            mSelectedWeeks[i] = false;
                    }
                }

                // Redraws the grid so the adapter repaints every cell from mSelectedWeeks.
                mSelectWeeksGridViewAdapter.notifyDataSetChanged();
            }
        });

        final View weekFlagOdd = findViewById(R.id.week_odd);
        final View weekFlagEven = findViewById(R.id.week_even);
        final View weekFlagBoth = findViewById(R.id.week_both);

        // Each flag button highlights itself, clears the other two and stores its own code in
        // mSelectedWeekFlag.
        weekFlagOdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekFlagOdd.setBackgroundResource(R.color.holo_green_light);
                weekFlagEven.setBackgroundResource(R.color.white);
                weekFlagBoth.setBackgroundResource(R.color.white);

                mSelectedWeekFlag = 1;
            }
        });

        weekFlagEven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekFlagOdd.setBackgroundResource(R.color.white);
                weekFlagEven.setBackgroundResource(R.color.holo_green_light);
                weekFlagBoth.setBackgroundResource(R.color.white);

                mSelectedWeekFlag = 2;
            }
        });

        weekFlagBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekFlagOdd.setBackgroundResource(R.color.white);
                weekFlagEven.setBackgroundResource(R.color.white);
                weekFlagBoth.setBackgroundResource(R.color.holo_green_light);

                mSelectedWeekFlag = 0;
            }
        });

        // Highlights the button for the initial flag. Any code other than 1 or 2 shows as both
        // weeks, but the field keeps its original value.
        switch (mSelectedWeekFlag) {
            case 1:
                weekFlagOdd.setBackgroundResource(R.color.holo_green_light);
                break;
            case 2:
                weekFlagEven.setBackgroundResource(R.color.holo_green_light);
                break;
            case 0:
            default:
                weekFlagBoth.setBackgroundResource(R.color.holo_green_light);
                break;
        }

        GridView selectWeekdayGrid = (GridView) findViewById(R.id.select_weekday_grid);
        selectWeekdayGrid.setAdapter(mSelectWeekdayGridViewAdapter);
        selectWeekdayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the field changes here, and notifyDataSetChanged makes the adapter move the
                // green highlight.
                mSelectedWeekday = position;

                mSelectWeekdayGridViewAdapter.notifyDataSetChanged();
            }
        });

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFinalClassDay builds a new ClassDay on each call, so the listener gets an
                // object separate from the dialog's fields.
                mListener.onClassDayChange(getFinalClassDay());
                dismiss();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never calls the listener, so the caller keeps its previous value.
                dismiss();
            }
        });
    }

}
