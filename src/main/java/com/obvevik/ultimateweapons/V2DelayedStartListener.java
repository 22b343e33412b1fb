/*
 * When its animation starts, it posts a V2ShotRunnable on counterView to run after half of delay;
 * when the animation ends, it clears initFlag.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class V2DelayedStartListener implements Animation.AnimationListener {
    WeaponVariantTwo weapon;
    /**
     * Value in milliseconds, also passed to V2ShotRunnable for its own timings.
     */
    private final int delay;

    V2DelayedStartListener(WeaponVariantTwo weapon, int delay) {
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
        this.weapon.counterView.postDelayed(new V2ShotRunnable(this, delay), delay / 2);
    }
}
