/*
 * After a Troy animation ends, it plays the click sound, slides sightView out, clears touchActive,
 * hides reloadIndicator, shows the resting trigger, refills ammoCount to tilesPerRow and stops
 * gameLayer's animations.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class TroyResetAnimationListener implements Animation.AnimationListener {
    private Troy weapon;

    TroyResetAnimationListener(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Full volume on both channels, priority 0, no loop and normal rate; the stream id goes to
        // clickStreamId.
        weapon.clickStreamId = weapon.clickSoundPool.play(weapon.clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        // shotDelay << 2 is four times shotDelay, so a shotDelay of 100 slides out over 400.
        weapon.slideOut(weapon.sightView, weapon.shotDelay << 2);
        weapon.touchActive = false;
        weapon.reloadIndicator.setVisibility(View.INVISIBLE);
        weapon.fireButton.setImageDrawable(weapon.getResources().getDrawable(R.drawable.trigger_rest));
        weapon.ammoCount = weapon.tilesPerRow;
        weapon.gameLayer.clearAnimation();
        // This drops any child views still animating out of gameLayer.
        weapon.gameLayer.clearDisappearingChildren();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
