/*
 * Handles the WeaponVariantTwo pull animation. On start it plays the reload sound, disables
 * triggerButton and shows the pulled image if ammo remains; on end it shows the pulled image and
 * starts dropReturnAnim on pullButton.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class V2ButtonStartAnimationListener implements Animation.AnimationListener {
    private WeaponVariantTwo weapon;

    V2ButtonStartAnimationListener(WeaponVariantTwo weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The image is set again here because onAnimationStart skips it when ammoCount is 0.
        weapon.pullButton.setImageDrawable(weapon.getResources().getDrawable(R.drawable.pull_pulled));
        weapon.pullButton.startAnimation(weapon.dropReturnAnim);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The id returned by play is stored in reloadStreamId.
        weapon.reloadStreamId = weapon.reloadSoundPool.play(weapon.reloadSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        // The trigger stays disabled until another part re-enables it, for example the reset
        // listener.
        weapon.triggerButton.setClickable(false);
        if (weapon.ammoCount != 0) {
            weapon.pullButton.setImageDrawable(weapon.getResources().getDrawable(R.drawable.pull_pulled));
        }
    }
}
