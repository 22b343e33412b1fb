/*
 * Follows a Troy animation through two flags: ready becomes true when it starts and useSwingIn
 * becomes true when it ends. Neither flag is cleared here.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class TroyAnimationFlagListener implements Animation.AnimationListener {
    private Troy weapon;

    TroyAnimationFlagListener(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.weapon.useSwingIn = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.weapon.ready = true;
    }
}
