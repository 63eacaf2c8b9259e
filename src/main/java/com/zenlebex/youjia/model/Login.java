/*
 * Supplies the app-specific parts of the shared login logic: the activity classes for the account
 * authenticator, registration, school picking and academic credential entry, icons and fragments
 * looked up by name, and the work done on sync. getLogin keeps a single instance in the shared
 * _instance field, and later calls reuse it. refresh either refreshes at once with stored
 * credentials and session, or hands off to an activity that asks the user for them.
 */
package com.zenlebex.youjia.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenlebex.timetable.model.AcademicAuthInfo;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.ui.edu.GetAcademicAuthInfoActivity;
import com.zenlebex.timetable.util.BitmapUtils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.account.AuthenticatorActivity;
import com.zenlebex.youjia.ui.account.ProfileSinglePickerFragment;
import com.zenlebex.youjia.ui.account.YoujiaRegActivity;
import com.zenlebex.youjia.ui.pickschool.PickSchoolV3Activity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.YoujiaLog;

public class Login extends BaseLogin {
	private Login(Context context) {
		super(context);
	}

	public Class<? extends Activity> accountAuthenticatorActivity() {
		return AuthenticatorActivity.class;
	}

	public static Login getLogin(Context context) {

		// Only the first call builds the instance, so the context passed on later calls is
		// ignored.
		if (null == _instance) {
			_instance = new Login(context);
			if (YoujiaLog.DEBUG) {
				YoujiaLog.d("LoginConfig:"+_instance.toString());
			}
		}
		return (Login) _instance;
	}
	
	@Override
	public Bitmap getBitmapByName(String name) {
		Bitmap bm = null;
		// The substring checks run in this order and the first hit wins, so a name holding both
		// "freshman" and "show" gets the freshman icon. The name must not be null because contains
		// is called on it. A name matching none of them returns null.
		if (name.contains("cet")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_cet);

		} else if (name.contains("library")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_library);
		} else if (name.contains("radio")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_radio);
		} else if (name.contains("shop")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_shop);
		} else if (name.contains("freshman")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_freshman);
		} else if (name.contains("bag")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_bag);
		} else if (name.contains("activities")) {
			bm = BitmapUtils.getBitmap(mContext,
					R.drawable.ic_module_activities);
		} else if (name.contains("show")) {
			bm = BitmapUtils.getBitmap(mContext, R.drawable.ic_module_share);
		}
		return bm;
	}

	@Override
	public Fragment getFragmentByTag(String tag) {
		Fragment frag = null;
		// Only the "frag_single_picker" tag builds a fragment; every other tag, including null,
		// returns null.
		if ("frag_single_picker".equals(tag)) {
			frag = new ProfileSinglePickerFragment();
		}
		return frag;
	}

	@Override
	public void goReg(Activity activity) {
		Intent intent = new Intent(activity, YoujiaRegActivity.class);
		activity.startActivity(intent);
		ActivityUtils.fadeInFromCenter(activity);

	}

	@Override
	public void refresh(FragmentActivity activity, Targets target) {
		// The direct path needs both a system user and no verify code, and passes the stored user
		// id, password, EAS session and id. A null fills the fourth argument.
		if (isSystemUser() && noNeedVerifyCode()) {
			doRefresh(activity, new AcademicAuthInfo(target, getUserid(),
					getPassword(), null, easSession, easid));
		} else {
			try {
				// Otherwise the target's enum name goes to GetAcademicAuthInfoActivity, and the
				// result comes back to this activity's onActivityResult with request code 100.
				Intent intent = new Intent(activity,
						GetAcademicAuthInfoActivity.class);
				intent.putExtra("target", target.name());
				activity.startActivityForResult(intent,
						100);
			} catch (Exception e) {
				// A failure to start the activity is only printed, and the refresh does not
				// happen.
				e.printStackTrace();
			}

		}

	}

	public String currentUserInfo() {
		return null;
	}

	@Override
	public void selectSchool(Activity activity) {
		Intent intent = new Intent(activity, PickSchoolV3Activity.class);
		activity.startActivity(intent);
		
		ActivityUtils.overidePendingTransition(activity);

	}

	@Override
	public void sync() {
		// Exam sync runs only for users for whom isYoujiaUser is true; for other users sync does
		// nothing.
		if (isYoujiaUser()) {
			syncExam();
		}

	}

}
