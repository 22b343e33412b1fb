/*
 * When its animation starts, it posts a SigSShotRunnable on counterView to run after half of
 * delay; when the animation ends, it clears hasStarted.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class SigSDelayedStartListener implements Animation.AnimationListener {
    SigS weapon;
    /**
     * Value in milliseconds, also passed on to SigSShotRunnable for its own timings.
     */
    private final int delay;

    SigSDelayedStartListener(SigS weapon, int delay) {
        this.weapon = weapon;
        this.delay = delay;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.weapon.hasStarted = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.weapon.counterView.postDelayed(new SigSShotRunnable(this, delay), delay / 2);
    }
}
