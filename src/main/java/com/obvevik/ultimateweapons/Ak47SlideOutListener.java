/*
 * Sound, the trigger lock and, with ammo left, the mag_out image are applied when the slide-out
 * starts; the end sets mag_out again and starts reloadSlide on the reload button.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

/**
 * Slide-out listener: plays the reload sound and blocks firing while it runs, then slides in
 * the reload button.
 */
final class Ak47SlideOutListener implements Animation.AnimationListener {
	
	private Ak47 activity;

	Ak47SlideOutListener (Ak47 parent) {
		activity = parent;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.reloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.mag_out));
		activity.reloadButton.startAnimation(activity.reloadSlide);			
	}

	@Override public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		activity.reloadStreamId = activity.reloadSoundPool.play(activity.reloadSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
		activity.fireTrigger.setClickable(false);
		// At zero ammo the mag_out image appears only when the animation ends.
		if (activity.ammoCount != 0) {
			activity.reloadButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.mag_out));
		}				
	}
}
