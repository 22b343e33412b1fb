/*
 * Bolt-pull listener: at start it plays the reload sound and blocks the fire button, and at end it
 * shows the pulled bolt and starts slideBackAnim on the pull button.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class BulgAkFireAnimListener implements Animation.AnimationListener {
	
	private BulgAk activity;

	BulgAkFireAnimListener (BulgAk parent) {
		activity = parent;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.pullButtonView.setImageDrawable(activity.getResources().getDrawable(R.drawable.bolt_pulled));
		activity.pullButtonView.startAnimation(activity.slideBackAnim);					
	}

	@Override public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		activity.reloadStreamId = activity.reloadSoundPool.play(activity.reloadSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
		activity.fireButton.setClickable(false);
		// At zero ammo the pulled-bolt image is set only at the end.
		if (activity.ammoCount != 0) {
			activity.pullButtonView.setImageDrawable(activity.getResources().getDrawable(R.drawable.bolt_pulled));
		}			
	}
}
