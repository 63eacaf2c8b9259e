package com.zenlebex.youjia.pad;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.timetable.ui.exam.ExamListFragment;
import com.zenlebex.timetable.ui.score.ScoreListFragment;
import com.zenlebex.timetable.ui.subject.SubjectV2Fragment;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.ui.base.SimpleActionBarActivity;
import com.zenlebex.youjia.ui.settings.SettingsActivity;
import com.zenlebex.youjia.ui.show.ShowMySubjectActivity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pad 首页界面.
 */
public class MainActivity extends SimpleActionBarActivity implements
		SubjectV2Fragment.OnFragmentInteractionListener {

	private View mLeftDrawer;
	private DrawerLayout mDrawerLayout;
	private ListView mModuleContainer;
	private List<Module> mModuleList;
	private ActionBarDrawerToggle mDrawerToggle;

	CharSequence mDrawerTitle;
	CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pad_main);
		ActivityUtils.checkUpdate(this);
		VersionUtils.setIsFromMain(true);

		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = findViewById(R.id.left_drawer);

		// 添加 用户头像和姓名 布局
		TextView realname = (TextView) mLeftDrawer
				.findViewById(R.id.realname);
		// The default drawer name stays unless the login has a non-empty real name.
		if (Str.isNotEmpty(mLogin.getRealname())) {
			realname.setText(mLogin.getRealname());
		}

		mModuleContainer = (ListView) findViewById(R.id.module_container);
		mModuleList = new ArrayList<Module>();
		// The adapter is bound to mModuleList, so adding modules to that list later changes what
		// the drawer shows.
		mModuleContainer.setAdapter(new ModuleAdapter(mContext, mModuleList));
		mModuleContainer.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				// Restoring mTitle here brings back the chosen module's label, which setTitle
				// stored.
				getSupportActionBar().setTitle(mTitle);
				// rebuild the options menu
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				// rebuild the options menu
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		final boolean fresh = savedInstanceState == null;
		// The modules may need the school config from the network, so they load off the main thread.
		new AsyncTask<Void, Void, List<Module>>() {
			@Override
			protected List<Module> doInBackground(Void... params) {
				return mLogin.getUserEnabledModule();
			}

			@Override
			protected void onPostExecute(List<Module> result) {
				mModuleList.addAll(result);
				((ModuleAdapter) mModuleContainer.getAdapter()).notifyDataSetChanged();
				if (fresh) {
					// Skipped on recreation so the fragment manager's restored content is not replaced.
					selectItem(0);
				}
			}
		}.execute();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	static class ModuleAdapter extends ArrayAdapter<Module> {
		private final LayoutInflater mInflater;

		public ModuleAdapter(Context context, List<Module> data) {
			super(context, R.layout.drawer_list_item, data);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ModuleViewHolder holder;

			if (view == null) {
				view = mInflater.inflate(R.layout.drawer_list_item, parent,
						false);

				holder = new ModuleViewHolder();
				holder.logoView = (ImageView) view
						.findViewById(R.id.module_logo);
				holder.nameView = (TextView) view
						.findViewById(R.id.module_name);

				view.setTag(holder);
			} else {
				holder = (ModuleViewHolder) view.getTag();
			}

			Module module = getItem(position);
			// A positive resource id means a bundled icon; otherwise the bitmap comes from the
			// logged-in user's module data.
			if (module.getIconResId() > 0) {
				holder.logoView.setImageResource(module.getIconResId());
			} else {
				Login user = Login.getLogin(getContext());
				Bitmap image = user.getBitmapForModule(module);
				holder.logoView.setImageBitmap(image);
			}
			holder.nameView.setText(module.label);

			return view;
		}

		static class ModuleViewHolder {
			public ImageView logoView;
			public TextView nameView;
		}

		@Override
		public boolean hasStableIds() {
			// Stable ids are declared, but getItemId is not overridden, so ids are only positions.
			return true;
		}
	}

	private void selectItem(int position) {

		Fragment fragment;
		// position must be a valid index into mModuleList.
		Module module = mModuleList.get(position);
		if (module.isSubjectModule()) {
			fragment = new SubjectV2Fragment();
		} else if (module.isExamModule()) {
			fragment = new ExamListFragment();
		} else if (module.isScoreModule()) {
			fragment = new ScoreListFragment();
		} else if (module.isShowMySubject()) {
			// Modules that open an activity return early, leaving the current fragment, title and
			// drawer state as they are.
			startActivity(new Intent(mContext, ShowMySubjectActivity.class));
			return;
		} else if (module.isWebApp()) {
			startActivity(module.getIntent(mContext));
			return;
		} else {
			// Every other module gets a placeholder fragment, with its list position passed in the
			// arguments.
			fragment = new PlanetFragment();
			Bundle args = new Bundle();
			args.putInt("module_position", position);
			fragment.setArguments(args);
		}

		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		// Update the title and close the drawer
		setTitle(mModuleList.get(position).label);
		mDrawerLayout.closeDrawer(mLeftDrawer);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		// mTitle is stored so the drawer-close callback can put it back after the drawer title was
		// shown.
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * An empty placeholder used for modules without their own screen.
	 */
	public static class PlanetFragment extends Fragment {

	}

	/**
	 * Public and taking a View so it can be wired up as a click handler.
	 */
	public void enterSettings(View view) {
		startActivity(new Intent(mContext, SettingsActivity.class));
		ActivityUtils.overideActivityTransitionAnimation(this);
	}
}
