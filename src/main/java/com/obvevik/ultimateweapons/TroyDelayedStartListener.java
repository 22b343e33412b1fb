/*
 * When its animation starts, it posts a TroyShotRunnable on labelView to run after half of delay;
 * when the animation ends, it clears initFlag.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class TroyDelayedStartListener implements Animation.AnimationListener {
    Troy weapon;
    /**
     * Value in milliseconds, also passed to TroyShotRunnable for its own timings.
     */
    private final int delay;

    TroyDelayedStartListener(Troy weapon, int delay) {
        this.weapon = weapon;
        this.delay = delay;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.weapon.initFlag = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.weapon.labelView.postDelayed(new TroyShotRunnable(this, delay), delay / 2);
    }
}
