/*
 * One page of the usage guide, picked by the position argument, which indexes GUIDE_LAYOUTS. Only
 * page 0 runs a looping hint on its arrow and hand images, driven by a Handler and chained
 * animation listeners. The arrow and hand fade in over 2 s, the hand slides left over 1.5 s and
 * hides, the arrow fades out over 2 s and hides, and the task is posted again 2.5 s later.
 * onDestroyView removes any pending post so the loop stops with the view.
 */
package com.zenlebex.youjia.ui.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.util.AnimationListenerAdapter;

public class UsageGuideFragment extends Fragment {
	/**
	 * Position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException in
	 * onCreateView.
	 */
	static final int[] GUIDE_LAYOUTS = new int[] {R.layout.usage_guide_page_swipe,
			R.layout.usage_guide_page_modules, R.layout.usage_guide_page_widget};

	/**
	 * The position goes into the arguments so it survives the fragment being recreated.
	 */
	public static Fragment newInstance(int position) {
		Fragment fragment = new UsageGuideFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	ImageView mArrow;
	ImageView mHand;

	/**
	 * Bound to the looper of the thread that creates the fragment; all posts of the animation task
	 * go through it.
	 */
	Handler mHandler = new Handler();
	
	Animation translateAnim;
	AlphaAnimation inAlphaAnim;
	AlphaAnimation outAlphaAnim;

	// Fade in arrow and hand, slide the hand left, fade out the arrow, then repeat.
	final Runnable playAnimationTask = new Runnable() {

		@Override
		public void run() {
			// With either view missing the task only logs and does not post itself again, so the
			// loop ends.
			if (mArrow == null || mHand == null) {
				Log.e("PlayAnimationTask", "mArrow" + mArrow + ",mHand" + mHand);
			} else {
				// Built on the first run rather than in onCreateView, since views have no width
				// before layout; the distance then stays fixed. For example, a 120 px arrow and an
				// 80 px hand give a slide of 200 px to the left.
				if (translateAnim == null) {
					int arrowWidth = mArrow.getWidth();
					int handWidth = mHand.getWidth();
					int distance = arrowWidth + handWidth;
					translateAnim = new TranslateAnimation(0, -distance, 0, 0);
					translateAnim.setDuration(1500);
					translateAnim.setInterpolator(getActivity(), android.R.anim.accelerate_interpolator);
				}
				mArrow.startAnimation(inAlphaAnim);
				mHand.startAnimation(inAlphaAnim);
				// Listeners are set again on every run, replacing the earlier ones on the same
				// animation objects.
				inAlphaAnim.setAnimationListener(new AnimationListenerAdapter() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mArrow.setVisibility(View.VISIBLE);
						mHand.setVisibility(View.VISIBLE);
						mHand.startAnimation(translateAnim);
					}
				});

				outAlphaAnim.setAnimationListener(new AnimationListenerAdapter() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mArrow.setVisibility(View.INVISIBLE);
						// One full cycle takes 2000 + 1500 + 2000 + 2500 = 8000 ms.
						mHandler.postDelayed(playAnimationTask, 2500);
					}
				});

				translateAnim.setAnimationListener(new AnimationListenerAdapter() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mHand.setVisibility(View.INVISIBLE);
						mArrow.startAnimation(outAlphaAnim);
					}
				});
			}

		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments is non-null only for fragments made through newInstance.
		int position = getArguments().getInt("position");
		View view = inflater.inflate(GUIDE_LAYOUTS[position], container, false);
		// Only page 0 gets views and animations; the other pages are static layouts.
		switch (position) {
		case 0:
			mArrow = (ImageView) view.findViewById(R.id.guide_arrow);
			mHand = (ImageView) view.findViewById(R.id.guide_hand);

			inAlphaAnim = new AlphaAnimation(0, 1);
			inAlphaAnim.setDuration(2000);
			
			outAlphaAnim = new AlphaAnimation(1, 0);
			outAlphaAnim.setDuration(2000);

			mHandler.postDelayed(playAnimationTask, 100);
		}
		return view;
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending post so the loop no longer touches the views once they are destroyed.
		mHandler.removeCallbacks(playAnimationTask);
	}
}
