/*
 * Plays the hit sound and disables mainButton when the animation starts; when it ends, sets the
 * fire icon on fireButton and starts returnAnim.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class SigSDrawableAnimationListener implements Animation.AnimationListener {
	private SigS owner;

	SigSDrawableAnimationListener(SigS owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		owner.hitStreamId = owner.soundPoolHit.play(owner.hitSoundId, 1, 1, 0, 0, 1);	
		owner.mainButton.setClickable(false);	
		// At start the icon changes only while taps remain, but the end callback sets it even when
		// none remain.
		if(owner.remainingTaps != 0)
		owner.fireButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.lmg_btn_fire));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.fireButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.lmg_btn_fire));
		owner.fireButton.startAnimation(owner.returnAnim);
	}

}
