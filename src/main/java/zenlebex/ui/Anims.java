/*
 * Supplies interpolators and small view animations for showing, hiding and shaking, each falling
 * back to a simpler form below API 14 as chosen by Env.hasICS. show and hide mirror each other: a
 * fade combined with a vertical slide by the view's own height.
 */
package zenlebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import zenlebex.compat.Env;

public class Anims {
    public static AccelerateDecelerateInterpolator accDec() {
        return new AccelerateDecelerateInterpolator();
    }

    public static DecelerateInterpolator decelerate() {
        return new DecelerateInterpolator();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void hide(final View view) {
        if (Env.hasICS) {
            // Resetting alpha and translation first makes the animation start from the fully shown
            // position even if a show was still running.
            view.setAlpha(1);
            view.setTranslationY(0);
            view.animate().alpha(0).translationY(view.getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view becomes GONE only after the fade and slide end, so it keeps its
                    // layout space while it moves.
                    view.setVisibility(View.GONE);
                }
            }).start();
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shake the view
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void shake(View v) {
        // Seven sine cycles over 1000 ms make the view swing back and forth around its start and
        // end where it began.
        Interpolator interpolator = new CycleInterpolator(7);
        if (Env.hasICS) {
            v.animate().translationXBy(10).setInterpolator(interpolator).setDuration(1000).start();
        } else {
            TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
            animation.setDuration(1000);
            animation.setInterpolator(interpolator);
            v.startAnimation(animation);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
        if (Env.hasICS) {
            view.setAlpha(0);
            view.setTranslationY(view.getHeight());
            // Clearing the listener drops the one hide installed, so an interrupted hide cannot
            // set the view to GONE after it is shown again; a view not yet measured has height 0
            // and only fades in.
            view.animate().alpha(1).translationY(0).setListener(null).start();
        }
    }
}
