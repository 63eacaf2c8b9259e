/*
 * A full-screen dialog that, just before its first frame, shrinks every leaf view of its layout to
 * zero scale and then pops them back in one after another with an overshoot. The layout must nest
 * three levels deep: root, cell groups, rows, then leaf views. Each animated leaf also gets a
 * touch listener that shrinks it while pressed. The host activity must implement
 * OnSingleSelectedListener, and onAttach stores it in a static field.
 */
package com.zenlebex.youjia.ui.account;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import zenlebex.ui.Anims;

public class ProfileSinglePickerFragment extends DialogFragment {

    ViewGroup mContainer;

    /**
     * Starts as an empty listener so it is never null before onAttach replaces it with the host
     * activity; being static, it is shared by all instances of this fragment.
     */
    private static OnSingleSelectedListener sCallback = new OnSingleSelectedListener() {};

    /**
     * Runs once: it removes itself on the first pre-draw, so later frames draw normally.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
            ProfileSinglePickerFragment.this.popChildrenIn(mContainer);
            // Returning false cancels this frame, so the children are set to zero scale before the
            // user ever sees them at full size.
            return false;
        }
    };

    /**
     * Sets the view to zero scale right away, so each leaf stays hidden until its turn in the
     * sequence comes.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private ObjectAnimator createAnimatorFor(TimeInterpolator interpolator, View view) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));

        // Each step lasts 10 ms and the steps play one after another, so twelve leaf views take
        // about 120 ms in all.
        anim.setDuration(10);
        anim.setInterpolator(interpolator);
        // Only views that pass through here get the press effect, which happens only on Ice Cream
        // Sandwich or later.
        view.setOnTouchListener(mButtonPressListener);
        return anim;
    }

    private final View.OnTouchListener mButtonPressListener = new View.OnTouchListener() {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public boolean onTouch(View view, MotionEvent event) {
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    if (VersionUtils.hasIceCreamSandwich()) {
                        view.animate()
                                .setDuration(100)
                                .scaleX(0.8f)
                                .scaleY(0.8f)
                                .setInterpolator(Anims.decelerate());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (VersionUtils.hasIceCreamSandwich()) {
                        view.animate()
                                .setDuration(100)
                                .scaleX(1)
                                .scaleY(1)
                                .setInterpolator(Anims.decelerate());
                    }
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs after the scale effect.
            return false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnSingleSelectedListener)) {
            // The fragment cannot report a selection without this, so attaching to any other
            // activity fails at once.
            throw new IllegalStateException("Activity must implement fragment's OnSingleSelectedListener ");
        }

        sCallback = (OnSingleSelectedListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature must be requested before the dialog's content is set, which is why it
        // happens while the dialog is being created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.white);

        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The dialog is sized to the whole display in pixels with no margins, so it fills the
        // screen.
        wlp.width = display.widthPixels;
        wlp.height = display.heightPixels;
        wlp.horizontalMargin = 0f;
        wlp.verticalMargin = 0f;

        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = (ViewGroup) inflater.inflate(R.layout.youjia_profile_single_picker, container, false);
        // Registered before the view is returned, so the pop-in starts on the first draw of this
        // layout.
        mContainer.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        ButterKnife.inject(this, mContainer);
        return mContainer;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void popChildrenIn(ViewGroup root) {
        if (VersionUtils.hasIceCreamSandwich()) {
            OvershootInterpolator interpolator = new OvershootInterpolator();
            int rootChildCount = root.getChildCount();
            List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();

            for (int i = 0; i < rootChildCount; i++) {
                // Every child of the root and of each cell group must be a ViewGroup, or these
                // casts throw ClassCastException.
                ViewGroup cellGroup = (ViewGroup) root.getChildAt(i);
                int cellChildCount = cellGroup.getChildCount();

                for (int j = 0; j < cellChildCount; j++) {
                    ViewGroup cellRow = (ViewGroup) cellGroup.getChildAt(j);
                    int rowChildCount = cellRow.getChildCount();

                    for (int k = 0; k < rowChildCount; k++) {
                        animators.add(createAnimatorFor(interpolator, cellRow.getChildAt(k)));
                    }
                }
            }

            // Eventually animates as sequence
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator[] array = new ObjectAnimator[animators.size()];
            animators.toArray(array);
            // Sequential play means each leaf starts only when the one before it ends, in
            // depth-first order: group, then row, then child.
            set.playSequentially(array);
            set.start();
        }
    }

}
