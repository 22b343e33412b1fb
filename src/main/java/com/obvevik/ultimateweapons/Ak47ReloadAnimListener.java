/*
 * When the reload animation ends, plays the empty sound, restarts the indicator press animation
 * and unpauses. It also hides the HUD, shows the inserted-magazine image, refills ammoCount to
 * bulletsPerRow and clears the effects layer's animation and disappearing children.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class Ak47ReloadAnimListener implements Animation.AnimationListener {

	private Ak47 activity;
	
	Ak47ReloadAnimListener (Ak47 parent) {
		activity = parent;
	}
	
	@Override
	public final void onAnimationEnd(Animation anim) {
		
		activity.emptyStreamId = activity.emptySounds.play(activity.emptySoundId, 1.0F, 1.0F, 0, 0, 1.0F);		
		// Shifting left by 2 gives four times fireDelay, e.g. 360 for 90.
		activity.startPressAnimation(activity.indicatorView, activity.fireDelay << 2);
		activity.paused = false;
		activity.hudView.setVisibility(View.INVISIBLE);
		activity.reloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.mag_in));
		activity.ammoCount = activity.bulletsPerRow;
		activity.effectsLayer.clearAnimation();
		activity.effectsLayer.clearDisappearingChildren();
	}

	@Override public final void onAnimationRepeat(Animation anim) {}
	@Override public final void onAnimationStart(Animation anim) {}

}
