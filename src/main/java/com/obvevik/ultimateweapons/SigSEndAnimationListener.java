/*
 * When the animation ends, plays the click sound, fades cueView, clears followUpDone, starts the
 * shake and hides tapTarget. It also shows the reload icon, resets remainingTaps to columns and
 * clears gameLayout's animations.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class SigSEndAnimationListener implements Animation.AnimationListener {
	private SigS owner;

	SigSEndAnimationListener(SigS owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.clickStreamId = owner.soundPoolClick.play(owner.clickSoundId, 1, 1, 0, 0, 1);
		// The fade lasts four times tapDelay: a tapDelay of 100 gives 400.
		SigS.startFade(owner, owner.cueView, owner.tapDelay << 2);
		owner.followUpDone = false;
		owner.startShakeAnimation();
		owner.tapTarget.setVisibility(View.INVISIBLE);
		owner.fireButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.lmg_reload_icon));
		owner.remainingTaps = owner.columns;
		owner.gameLayout.clearAnimation();
		owner.gameLayout.clearDisappearingChildren();
	}
}
