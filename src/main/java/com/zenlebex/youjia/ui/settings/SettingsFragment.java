/*
 * Builds the settings screen from fragment_settings: seven check boxes are bound to boolean
 * preferences, and nine rows get this fragment as click listener. A check box writes its new state
 * under a key taken from its own view id. Rows open pickers, dialogs or other screens, and choices
 * go to USettings or to Login. updateSummaries rereads the stored values into the row texts; it
 * runs in onResume and after each choice made here, so returning from another screen refreshes
 * them too.
 */
package com.zenlebex.youjia.ui.settings;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.service.AccountAuthenticatorService;
import com.zenlebex.youjia.ui.account.FirstWeekdayOptionsDialog;
import com.zenlebex.youjia.ui.account.SyncSubjectOptionsDialog;
import com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity;
import com.zenlebex.youjia.ui.share.ShareActivity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.BroadcastMaster;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.Arrays;

/**
 * The settings rows. Each check box's id is its key in the default preferences, which the
 * receivers, services and screens read; the other rows open their screen or dialog.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * This is the upper bound of the week-of-term picker; the lower bound is 1.
	 */
	private static final int MAX_WEEK_OF_TERM = 30;
	private Login mLogin;
	private SharedPreferences mPrefs;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Login is looked up with the application context, not the hosting activity.
		mLogin = Login.getLogin(getActivity().getApplicationContext());
		mPrefs = USettings.settings(getActivity());
		mView = inflater.inflate(R.layout.fragment_settings, container, false);
		// The second argument only matters while the key has never been stored; once a box is
		// toggled, the stored value wins.
		bindCheckBox(R.id.pref_use_alarm, true);
		bindCheckBox(R.id.pref_subjects_tomorrow_alarm, false);
		bindCheckBox(R.id.pref_enable_alarm_for_exam, true);
		bindCheckBox(R.id.pref_enable_class_silent, false);
		bindCheckBox(R.id.pref_enable_home_lock, true);
		// The default for widget transparency depends on VersionUtils.isEAP(), unlike the fixed
		// defaults around it.
		bindCheckBox(R.id.pref_appwidget_transparent, VersionUtils.isEAP());
		bindCheckBox(R.id.pref_use_wallpaper_as_home_bg, false);
		// Every id here must exist in the layout, or findViewById returns null and
		// setOnClickListener throws.
		int[] rows = {R.id.pref_global_subject_ahead, R.id.pref_class_silent_mode, R.id.pref_profile,
				R.id.pref_view_time_table, R.id.pref_select_first_weekday, R.id.pref_select_week_of_term,
				R.id.pref_sync_subjects, R.id.pref_set_home_lock, R.id.pref_send_app};
		for (int id : rows) {
			mView.findViewById(id).setOnClickListener(this);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSummaries();
	}

	private void bindCheckBox(int id, boolean defValue) {
		CheckBox box = (CheckBox) mView.findViewById(id);
		// key(id) turns, for example, R.id.pref_use_alarm into the preference key
		// "pref_use_alarm".
		box.setChecked(mPrefs.getBoolean(key(id), defValue));
		box.setOnCheckedChangeListener(this);
	}

	private String key(int id) {
		// Because the key is the view id's entry name, renaming an id in the layout also renames
		// the preference, and values stored under the old name are no longer read.
		return getResources().getResourceEntryName(id);
	}

	private void setText(int id, String text) {
		((TextView) mView.findViewById(id)).setText(text);
	}

	/** Index of the stored value among the values, else of the default. */
	private int indexOf(String[] values, String key, String defValue) {
		String value = mPrefs.getString(key, defValue);
		int index = Arrays.asList(values).indexOf(value);
		// Example: values {"0","1","2"} with "5" stored gives -1 from the first lookup, so the
		// default "1" gives index 1. If the default is also absent, the result is -1, which
		// setSingleChoiceItems takes as no item checked.
		return index >= 0 ? index : Arrays.asList(values).indexOf(defValue);
	}

	void updateSummaries() {
		// The stored minutes string is shown as it is, "15" when unset.
		setText(R.id.pref_global_subject_ahead, getString(R.string.pref_summary_subject_ahead,
				mPrefs.getString("pref_global_subject_ahead", "15")));
		String[] modes = getResources().getStringArray(R.array.pref_class_silent_mode_entries);
		// The entries and values arrays are parallel: the index found among the values picks the
		// label at the same position among the entries, so both need the same order and length.
		setText(R.id.pref_class_silent_mode, getString(R.string.pref_summary_class_silent_mode,
				modes[indexOf(getResources().getStringArray(R.array.pref_class_silent_mode_values),
						"pref_class_silent_mode", "1")]));
		setText(R.id.pref_profile, getString(mLogin.isYoujiaAuthed() ? R.string.title_activity_profile
				: R.string.pref_title_login));
		setText(R.id.pref_select_first_weekday, getString(R.string.pref_summary_first_weekday,
				getString(mLogin.getFirstWeekday() == 7 ? R.string.yj_sunday : R.string.yj_monday)));
		setText(R.id.pref_select_week_of_term, getString(R.string.pref_summary_week_of_term,
				mLogin.weekOfTerm()));
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// The key is derived from the view id exactly as in bindCheckBox, so reading and writing
		// use the same name.
		SharedPreferences.Editor editor = mPrefs.edit().putBoolean(key(button.getId()), checked);
		USettings.apply(editor);
		// Only the transparency box notifies the subject widget through BroadcastMaster; the other
		// boxes just store their value.
		if (button.getId() == R.id.pref_appwidget_transparent) {
			BroadcastMaster.notifySubjectWidgetUpdate(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		// This is captured as final so the anonymous dialog listeners below can use it.
		final Activity activity = getActivity();
		switch (v.getId()) {
			case R.id.pref_global_subject_ahead:
				pickString("pref_global_subject_ahead", "15", R.array.pref_subject_ahead_entries,
						R.array.pref_subject_ahead_values);
				break;
			case R.id.pref_class_silent_mode:
				pickString("pref_class_silent_mode", "1", R.array.pref_class_silent_mode_entries,
						R.array.pref_class_silent_mode_values);
				break;
			case R.id.pref_profile:
				if (mLogin.isYoujiaAuthed()) {
					startActivity(new Intent(activity, YoujiaProfileEditorActivity.class));
				} else {
					login();
				}
				break;
			case R.id.pref_view_time_table:
				ActivityUtils.viewTimeTable(activity);
				break;
			case R.id.pref_select_first_weekday:
				new FirstWeekdayOptionsDialog(activity, new FirstWeekdayOptionsDialog.OnSelectFirstWeekdayListener() {
					@Override
					public void onSelectFirstWeekday(int whichWeekday) {
						mLogin.setUserSelectedFirstWeekday(whichWeekday);
						// A dialog over the fragment does not trigger onResume, so the summary is
						// refreshed here.
						updateSummaries();
					}
				}).show();
				break;
			case R.id.pref_select_week_of_term:
				selectWeekOfTerm();
				break;
			case R.id.pref_sync_subjects:
				// Without a Youjia login the row starts the login instead, and no sync dialog
				// opens.
				if (!mLogin.isYoujiaAuthed()) {
					login();
					break;
				}
				new SyncSubjectOptionsDialog(activity, new SyncSubjectOptionsDialog.SyncOptionListener() {
					@Override
					public void onUpload() {
						// Only the upload path shows a progress dialog here; download is handed to
						// mLogin with the activity.
						DialogMaster.showProgressDialog(activity, getString(R.string.uploading));
						mLogin.tryUploadSubjects();
					}

					@Override
					public void onDownload() {
						mLogin.tryDownloadSubjects(activity);
					}
				}).show();
				break;
			case R.id.pref_set_home_lock:
				startActivity(new Intent(activity, HomeLockActivity.class));
				break;
			case R.id.pref_send_app:
				startActivity(new Intent(activity, ShareActivity.class));
				break;
			default:
				break;
		}
	}

	/** The account login, through the app's authenticator. */
	void login() {
		// The activity argument lets AccountManager start the authenticator's login screen from
		// it. No callback is given, so no result is handled here; the profile row text catches up
		// in onResume.
		AccountManager.get(getActivity()).addAccount(AccountAuthenticatorService.ACCOUNT_TYPE,
				AccountAuthenticatorService.AUTH_TYPE, null, null, getActivity(), null, null);
	}

	private void pickString(final String key, String defValue, int entriesRes, int valuesRes) {
		final String[] values = getResources().getStringArray(valuesRes);
		// The checked item comes from indexOf, so an unknown stored value falls back to the
		// default's row.
		VersionUtils.builder(getActivity())
				.setSingleChoiceItems(entriesRes, indexOf(values, key, defValue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A pick takes effect at once, without a confirm button; Cancel writes
						// nothing.
						dialog.dismiss();
						// which is the position among the entries, turned into the stored value
						// through the parallel values array.
						USettings.putString(getActivity(), key, values[which]);
						updateSummaries();
						// Only the subject-ahead choice reschedules alarms here; the silent-mode
						// choice is just stored.
						if ("pref_global_subject_ahead".equals(key)) {
							// the ahead time is applied when the subject alarms are worked out
							AlarmIntentService.startActionRefreshAndSchedule(getActivity());
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void selectWeekOfTerm() {
		final NumberPicker picker = new NumberPicker(getActivity());
		picker.setMinValue(1);
		picker.setMaxValue(MAX_WEEK_OF_TERM);
		// The start value is clamped into the picker's range; a computed week of 0 shows 1 and a
		// week of 35 shows 30.
		picker.setValue(Math.max(1, Math.min(MAX_WEEK_OF_TERM, mLogin.weekOfTerm())));
		VersionUtils.builder(getActivity()).setTitle(R.string.pref_title_week_of_term).setView(picker)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The week itself is not stored: Dates.createStartDayByWeek turns it and
						// the first weekday into a start day, which is saved through the same
						// setUserSelectedStartDay call as the guide's date picker.
						mLogin.setUserSelectedStartDay(Dates.createStartDayByWeek(picker.getValue(),
								mLogin.getFirstWeekday()));
						updateSummaries();
					}
				}).show();
	}
}
