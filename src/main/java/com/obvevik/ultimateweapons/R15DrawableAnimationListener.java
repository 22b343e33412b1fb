/*
 * Drives the fire button through an animation. On start it plays the toggle sound, keeps its
 * stream id and disables triggerButton; on end it sets the trigger icon and starts raiseMove on
 * fireButton.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class R15DrawableAnimationListener implements Animation.AnimationListener {
	private R15 owner;

	R15DrawableAnimationListener(R15 owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		owner.toggleStreamId = owner.toggleSoundPool.play(owner.toggleSoundId, 1, 1, 0, 0, 1);	
		owner.triggerButton.setClickable(false);	
		// The icon swap at start is skipped when ammoCount is 0, but the end callback sets the
		// icon regardless.
		if(owner.ammoCount != 0)
		owner.fireButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.trigger_icon));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.fireButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.trigger_icon));
		owner.fireButton.startAnimation(owner.raiseMove);
	}

}
