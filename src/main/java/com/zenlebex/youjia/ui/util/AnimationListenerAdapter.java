package com.zenlebex.youjia.ui.util;

import android.view.animation.Animation;

/** An AnimationListener doing nothing; callers override what they need. */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
