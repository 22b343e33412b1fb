/*
 * After a WeaponVariantTwo animation ends, it plays the drop sound, animates barrelView, plays the
 * shake, clears isArmed, hides reloadButton, shows the resting pull image and refills ammoCount to
 * rowSize.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class V2ResetAnimationListener implements Animation.AnimationListener {
    private WeaponVariantTwo weapon;

    V2ResetAnimationListener(WeaponVariantTwo weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Full volume on both channels, priority 0, no loop and normal rate; the stream id goes to
        // dropStreamId.
        weapon.dropStreamId = weapon.dropSoundPool.play(weapon.dropSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        // tapDelay << 2 is four times tapDelay, so a tapDelay of 100 gives 400.
        WeaponVariantTwo.animateTarget(this.weapon, this.weapon.barrelView, this.weapon.tapDelay<<2);
        this.weapon.playShakeAnim();
        this.weapon.isArmed = false;
        this.weapon.reloadButton.setVisibility(View.INVISIBLE);
        this.weapon.pullButton.setImageDrawable(this.weapon.getResources().getDrawable(R.drawable.pull_rest));
        this.weapon.ammoCount = this.weapon.rowSize;
        this.weapon.ammoLayout.clearAnimation();
        // This drops any child views still animating out of ammoLayout.
        this.weapon.ammoLayout.clearDisappearingChildren();

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
