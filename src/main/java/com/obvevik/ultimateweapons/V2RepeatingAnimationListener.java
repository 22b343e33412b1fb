/*
 * Chains WeaponVariantTwo swing animations on one view: when an animation starts it clears
 * leftSwingActive, and when it ends it sets isHidden.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class V2RepeatingAnimationListener implements Animation.AnimationListener {
    private final View view;
    private WeaponVariantTwo weapon;

    V2RepeatingAnimationListener(WeaponVariantTwo weapon, View view) {
        super();
        this.weapon = weapon;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Starting rightSet from the end callback makes it run right after the finished animation
        // on the same view.
        view.startAnimation(weapon.rightSet);
        weapon.isHidden = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        weapon.leftSwingActive = false;
    }
}
