/*
 * When its animation ends, readies Core15 for a full magazine: plays the click sound, starts the
 * kick-back and casing slide, clears ready, hides the reload view, sets the cy image and refills
 * ammoRemaining to gridColumns.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class Core15ReturnAnimationListener implements Animation.AnimationListener {
	private Core15 core;

	Core15ReturnAnimationListener(Core15 wpn) {
		core = wpn;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		core.clickStreamId = core.soundPoolClick.play(core.soundClickId, 1.0f, 1.0f, 0, 0, 1.0f);
		// pressDelay << 2 is four times pressDelay, e.g. 60 gives 240.
		core.playKickBack(core.muzzleView, core.pressDelay << 2);
		core.playCasingSlide();
		core.ready = false;
		core.reloadView.setVisibility(View.INVISIBLE);
		core.reloadTextView.setImageDrawable(core.getResources().getDrawable(R.drawable.cy));
		core.ammoRemaining = core.gridColumns;
		core.gameLayer.clearAnimation();
		core.gameLayer.clearDisappearingChildren();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
