/*
 * Chains Troy animations on one view: when an animation starts it clears useSwingIn, and when it
 * ends it sets ready.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class TroyRepeatingAnimationListener implements Animation.AnimationListener {
    private final View view;
    private Troy weapon;

    TroyRepeatingAnimationListener(Troy weapon, View v) {
        super();
        this.weapon = weapon;
        this.view = v;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Starting swingOutSet from the end callback makes it follow the finished animation on the
        // same view with no gap.
        view.startAnimation(weapon.swingOutSet);
        weapon.ready = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        weapon.useSwingIn = false;
    }
}
