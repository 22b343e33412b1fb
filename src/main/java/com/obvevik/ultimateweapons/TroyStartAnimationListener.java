/*
 * Handles a Troy trigger animation. On start it plays the swing sound, disables triggerButton and
 * shows the pulled trigger if ammo remains; on end it shows the pulled image and starts
 * slideInAnim on fireButton.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class TroyStartAnimationListener implements Animation.AnimationListener {
    private Troy weapon;

    TroyStartAnimationListener(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The image is set again here because onAnimationStart skips it when ammoCount is 0.
        weapon.fireButton.setImageDrawable(weapon.getResources().getDrawable(R.drawable.trigger_pulled));
        weapon.fireButton.startAnimation(weapon.slideInAnim);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Full volume on both channels, priority 0, no loop and normal rate.
        weapon.lastSoundId = weapon.swingSoundPool.play(weapon.swingSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        weapon.triggerButton.setClickable(false);
        if (weapon.ammoCount != 0) {
            weapon.fireButton.setImageDrawable(weapon.getResources().getDrawable(R.drawable.trigger_pulled));
        }
    }
}
