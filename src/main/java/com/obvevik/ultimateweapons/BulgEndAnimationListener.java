/*
 * When the animation it listens to ends, resets the BulgAk for a fresh magazine: plays the click
 * sound, starts a recoil, clears ready, hides the reload indicator, swaps the pull-button image
 * and refills ammoCount to columnCount.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class BulgEndAnimationListener implements Animation.AnimationListener {
	private BulgAk bulg;
	
	BulgEndAnimationListener(BulgAk wpn) {
		bulg = wpn;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		bulg.clickStreamId = bulg.clickSoundPool.play(bulg.clickSoundId,1.0f, 1.0f, 0, 0, 1.0f);
		// The shift passes four times triggerDelay, e.g. 50 gives 200.
		bulg.animateRecoil(bulg.muzzleView, bulg.triggerDelay << 2);
		bulg.ready = false;
		bulg.reloadIndicator.setVisibility(View.INVISIBLE);
		bulg.pullButtonView.setImageDrawable(bulg.getResources().getDrawable(R.drawable.bsp));
		bulg.ammoCount = bulg.columnCount;
		bulg.gameLayout.clearAnimation();
		bulg.gameLayout.clearDisappearingChildren();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
