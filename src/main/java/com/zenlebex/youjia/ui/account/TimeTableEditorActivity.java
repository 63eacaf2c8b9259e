/*
 * Lets the user build a list of class section times, one row per section, in a vertical container.
 * Only the last row can be edited, using four number pickers; any picker change rewrites that
 * row's SectionTime and its label. Add and remove buttons grow or shrink the list from the end.
 * The rows always keep at least one entry, and the section count is capped by a per-login limit.
 * On done, the rows are collected, sorted and checked. The editor panel then animates away, a
 * campus/season dialog opens, and its result becomes a TimeTable returned to the caller as the
 * activity result.
 */
package com.zenlebex.youjia.ui.account;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlebex.timetable.model.ClassTime;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.ui.util.AnimationListenerAdapter;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import zenlebex.ui.Toasts;

public class TimeTableEditorActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * The application context is used for toasts and for loading the Login.
	 */
	private Context mContext;

	private TextView mCurrentEditSection;
	private NumberPicker mStartHourPicker;
	private NumberPicker mStartMinutePicker;
	private NumberPicker mEndHourPicker;
	private NumberPicker mEndMinutePicker;

	private LinearLayout timeTableContainer;
	private ScrollView mScrollView;

	/**
	 * Supplies the maximum section number allowed when adding and the minimum section count
	 * required by done.
	 */
	private Login mLogin;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * All four pickers share this listener, so a change to any of them rewrites the last row with
	 * all four current values.
	 */
	private final NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			doOnPickerValueChanged();
		}
	};

	/**
	 * 创建并初始化第一节上课时间
	 */
	private SectionTime createFirstSectionTime() {
		// The first row is always section 1, running from 08:00 to 08:45.
		SectionTime item = new SectionTime(1, "08:00", "08:45");
		createSectionTimeView(item);
		return item;
	}

	/**
	 * 创建时间编辑项的视图
	 */
	private View createSectionTimeView(SectionTime item) {
		// The view is inflated with the container as parent but not attached, so its layout params
		// resolve; addView below then attaches it.
		View view = getLayoutInflater().inflate(R.layout.time_table_section_time_item, timeTableContainer, false);
		SectionTimeViewHolder viewHolder = new SectionTimeViewHolder();
		viewHolder.section = (TextView) view.findViewById(R.id.section);
		viewHolder.sectionTime = (TextView) view.findViewById(R.id.section_time);
		viewHolder.section.setText(item.getSectionLabel());
		viewHolder.sectionTime.setText(item.getSectionTimeLabel());
		// Rows alternate between dark and light backgrounds based on the section's isEven.
		if (item.isEven()) {
			viewHolder.section.setBackgroundResource(R.drawable.timeschedule_column_dark);
		} else {
			viewHolder.section.setBackgroundResource(R.drawable.timeschedule_column_light);
		}
		// The default tag holds the view holder used for relabelling. The keyed tag holds the
		// SectionTime model, which the extract, update and remove methods read back.
		view.setTag(viewHolder);
		view.setTag(R.id.key_section_time, item);
		timeTableContainer.addView(view);
		return view;
	}

	View mSectionTimeEditor;

	/**
	 * 通过迭代时间表视图容器来获取时间表项
	 */
	private List<SectionTime> extractTimeTable() {
		// The list holds the same SectionTime objects stored in the row tags, in row order.
		// Sorting the list later leaves the view order unchanged.
		List<SectionTime> sectionTimes = new ArrayList<SectionTime>();
		int sectionCount = timeTableContainer.getChildCount();
		for (int i = 0; i < sectionCount; ++i) {
			sectionTimes.add((SectionTime) timeTableContainer.getChildAt(i).getTag(R.id.key_section_time));
		}
		return sectionTimes;
	}

	private void initSectionTimeEditor() {
		mSectionTimeEditor = findViewById(R.id.section_time_editor_ref);

		mCurrentEditSection = (TextView) mSectionTimeEditor.findViewById(R.id.section);
		mStartHourPicker = (NumberPicker) findViewById(R.id.start_hour);
		mStartMinutePicker = (NumberPicker) findViewById(R.id.start_minute);
		mEndHourPicker = (NumberPicker) findViewById(R.id.end_hour);
		mEndMinutePicker = (NumberPicker) findViewById(R.id.end_minute);

		// Hour picker values are the hour itself, 0 to 23.
		mStartHourPicker.setMinValue(0);
		mStartHourPicker.setMaxValue(23);
		mStartHourPicker.setDisplayedValues(SectionTime.getDisplayedHours());
		mEndHourPicker.setMinValue(0);
		mEndHourPicker.setMaxValue(23);
		mEndHourPicker.setDisplayedValues(SectionTime.getDisplayedHours());

		// Minute picker values are indexes into the displayed minutes, not minutes. Elsewhere the
		// index is multiplied or divided by 5, so 45 minutes is index 9.
		mStartMinutePicker.setMinValue(SectionTime.getMinMinute());
		mStartMinutePicker.setMaxValue(SectionTime.getMaxMinute());
		mStartMinutePicker.setDisplayedValues(SectionTime.getDisplayedMinutes());
		mEndMinutePicker.setMinValue(SectionTime.getMinMinute());
		mEndMinutePicker.setMaxValue(SectionTime.getMaxMinute());
		mEndMinutePicker.setDisplayedValues(SectionTime.getDisplayedMinutes());

		mStartHourPicker.setOnValueChangedListener(mOnValueChangeListener);
		mStartMinutePicker.setOnValueChangedListener(mOnValueChangeListener);
		mEndHourPicker.setOnValueChangedListener(mOnValueChangeListener);
		mEndMinutePicker.setOnValueChangedListener(mOnValueChangeListener);
	}

	final void showCampusNameSeasonEditorDialog(final List<SectionTime> list) {
		TimeTableCampusSeasonEditorDialog dlg = new TimeTableCampusSeasonEditorDialog(this,
				new TimeTableCampusSeasonEditorDialog.OnCampusNameSeasonEditDoneListener() {
					@Override
					public void onCampusNameSeasonEditDone(String campusName, String season) {

						// The list handed in was already sorted and checked by done. The table is
						// returned under the time_table extra with RESULT_OK before the activity
						// finishes.
						TimeTable table = TimeTable.createTimeTable(campusName, season, list);

						Intent data = new Intent();
						data.putExtra("com.zenlebex.youjia.time_table", table);
						setResult(RESULT_OK, data);

						finish();
					}
				});
		dlg.show();
	}

	private void updateCurrentEditSectionTime(String startTime, String endTime) {
		// Always targets the last row, which is the only one the pickers edit. There is always at
		// least one row, because onCreate adds one and removeSectionTime never removes the last.
		int index = timeTableContainer.getChildCount() - 1;
		View view = timeTableContainer.getChildAt(index);
		SectionTime current = (SectionTime) view.getTag(R.id.key_section_time);
		current.setStartTime(startTime);
		current.setEndTime(endTime);
		view.setTag(R.id.key_section_time, current);
		SectionTimeViewHolder viewHolder = (SectionTimeViewHolder) view.getTag();
		viewHolder.sectionTime.setText(current.getSectionTimeLabel());
	}

	private void updateSectionTimePicker(SectionTime section) {
		ClassTime start = Dates.classTimeOf(section.getStartTime());
		ClassTime end = Dates.classTimeOf(section.getEndTime());

		mStartHourPicker.setValue(start.hour);
		// Integer division drops extra minutes, so 08:47 would show as 08:45 on the pickers.
		mStartMinutePicker.setValue(start.minute / 5);
		mEndHourPicker.setValue(end.hour);
		mEndMinutePicker.setValue(end.minute / 5);
		mCurrentEditSection.setText(section.getSectionLabel());
	}

	/**
	 * 验证时间表是否兼容性
	 */
	private String validTimeTable(List<SectionTime> times) {
		// Returns null when the list is valid, otherwise a message naming the first failing
		// section. An end equal to its own start, or equal to the next section's start, passes;
		// for example, 08:00–08:45 followed by 08:45–09:30 is accepted.
		String error = null;
		final int size = times.size();
		// Checks each section's own end against its start, and neighbouring pairs of an already
		// sorted list; the last section has no next one.
		for (int i = 0; i < size; ++i) {
			SectionTime cur = times.get(i);
			SectionTime next = i + 1 < size ? times.get(i + 1) : null;

			if (cur.getEnd() < cur.getStart()) {
				error = cur.getSectionLabel() + " 结束时间比开始时间早";
				break;
			}

			if (next != null && cur.getEnd() > next.getStart()) {
				error = next.getSectionLabel() + "开始时间比" + cur.getSectionLabel() + "的结束时间早";
				break;
			}
		}
		return error;
	}

	public void actionCancel(View v) {
		finish();
	}

	public void addSectionTime(View v) {
		// Rejects adding while the last row ends before it starts. The new stub must then end no
		// later than 1440, the minutes in a day, as the 24‑hour message says, and its section
		// number must not exceed the login's limit.
		int index = timeTableContainer.getChildCount() - 1;
		View last = timeTableContainer.getChildAt(index);
		SectionTime lastSectionTime = (SectionTime) last.getTag(R.id.key_section_time);

		if (lastSectionTime.getEnd() < lastSectionTime.getStart()) {
			Toasts.showFailure(mContext, String.format("%s时间不正确", lastSectionTime.getSectionLabel()));
			return;
		}
		SectionTime currentSectionTimeItem = lastSectionTime.createNextSectionTimeStub();

		if (currentSectionTimeItem.getEnd() > 1440) {
			Toasts.showFailure(mContext, String.format("最大时间不能超过24小时 ,如有问题请联系我们的客服."));
			return;
		}

		if (currentSectionTimeItem.section > mLogin.maxSectionForEdit()) {
			Toasts.showFailure(mContext,
					String.format("本校的最大课程节次不能超过%2d,如有问题请联系我们的客服.", mLogin.maxSectionForEdit()));
			return;
		}

		createSectionTimeView(currentSectionTimeItem);
		// Points the pickers at the new row, so that later picker changes edit it.
		updateSectionTimePicker(currentSectionTimeItem);
		// Posted so the scroll runs after the new row has been laid out; otherwise the last
		// child's bottom would still be the old value.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				fullScroll();
			}
		});
	}

	protected void doOnPickerValueChanged() {
		int shour, smin, ehour, emin;
		shour = mStartHourPicker.getValue();
		// Turns the minute indexes back into minutes. For example, start hour 8 with index 9 gives
		// "08:45".
		smin = mStartMinutePicker.getValue() * 5;
		ehour = mEndHourPicker.getValue();
		emin = mEndMinutePicker.getValue() * 5;

		updateCurrentEditSectionTime(String.format("%02d:%02d", shour, smin), String.format("%02d:%02d", ehour, emin));
	}

	public void done(View view) {

		final List<SectionTime> times = extractTimeTable();

		if (times.isEmpty()) {
			Toasts.showFailure(mContext, "作息时间不能为空");
			return;
		}

		// Sorting uses SectionTime's natural ordering; validTimeTable compares neighbours and
		// relies on this order.
		Collections.sort(times);

		final String timeTableError = validTimeTable(times);

		if (timeTableError != null) {
			Toasts.showFailure(mContext, "作息时间有误:" + timeTableError);
			return;
		}
		// A table with fewer sections than this login minimum is rejected with a formatted
		// message.
		final int minMaxSectionForEdit = mLogin.minMaxSectionForEdit();
		// Too few sections stops the flow with a failure toast.
		if (times.size() < mLogin.minMaxSectionForEdit()) {
			Toasts.showFailure(mContext, getString(R.string.time_table_is_less_than_min_max_section, minMaxSectionForEdit));
			return;
		}

		// Fades the picker panel out and slides it down by its own height over 250 ms. The panel
		// is hidden and the dialog shown only when the animation ends.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(250);

		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		set.addAnimation(alpha);

		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, mSectionTimeEditor.getHeight());
		set.addAnimation(translate);
		set.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mSectionTimeEditor.setVisibility(View.GONE);

				showCampusNameSeasonEditorDialog(times);

			}
		});
		mSectionTimeEditor.startAnimation(set);

	}

	/**
	 * On Ice Cream Sandwich and later, animates scrollY to the last child's bottom minus the
	 * viewport height and the view's scaleY. For example, a bottom of 1500, height 800 and scaleY
	 * 1 gives 699. If that offset is not positive, nothing scrolls; older versions jump with
	 * fullScroll instead.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void fullScroll() {
		if (VersionUtils.hasIceCreamSandwich()) {
			int offset = 0;
			int count = mScrollView.getChildCount();
			if (count > 0) {
				View view = mScrollView.getChildAt(count - 1);
				offset = (int) (view.getBottom() - mScrollView.getHeight() - mScrollView.getScaleY());
				if (offset > 0) {
					ObjectAnimator animator = ObjectAnimator.ofInt(mScrollView, "scrollY",
							new int[] { offset }).setDuration(200);
					animator.start();
				}
			}
		} else {
			mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Login is loaded before any row is added, because addSectionTime and done read its
		// limits.
		mContext = getApplicationContext();
		mLogin = Login.getLogin(mContext);

		setContentView(R.layout.time_table_editor_activity);

		mScrollView = (ScrollView) findViewById(R.id.time_table_scrollview);
		timeTableContainer = (LinearLayout) findViewById(R.id.time_table_container);

		TextView titleView = (TextView) findViewById(R.id.guide_title);
		titleView.setText(R.string.title_timetable);
		findViewById(R.id.guide_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(v);
			}
		});

		// The pickers must exist before updateSectionTimePicker runs, and the container found
		// above must exist before the first row is created.
		initSectionTimeEditor();
		mSectionTimeEditor.setVisibility(View.VISIBLE);
		updateSectionTimePicker(createFirstSectionTime());
	}

	public void removeSectionTime(View v) {
		final int size = timeTableContainer.getChildCount();

		// A single remaining row is never removed.
		if (size < 2) {
			return;
		}
		timeTableContainer.removeViewAt(size - 1);

		// After removal, the previous row at size - 2 is the new last row, so the pickers switch
		// to it.
		View current = timeTableContainer.getChildAt(size - 2);
		updateSectionTimePicker((SectionTime) current.getTag(R.id.key_section_time));
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				fullScroll();
			}
		});
	}

	public static class SectionTimeViewHolder {
		public TextView section;
		public TextView sectionTime;
	}
}
