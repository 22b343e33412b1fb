/*
 * When the listened animation ends, plays the reload sound, starts the recoil and moves muzzleView
 * out. It also clears followUpDone, hides the hint, shows the reload icon, refills ammoCount to
 * columnCount and clears gameLayout's animations.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class R15EndAnimationListener implements Animation.AnimationListener {
	private R15 owner;

	R15EndAnimationListener(R15 owner) {
		this.owner = owner;
	}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			owner.reloadStreamId = owner.reloadClipSoundPool.play(owner.reloadSoundId,
					1, 1, 0, 0, 1);
			owner.animateRecoil();
			// The duration is pressDelay shifted left by two, which is four times pressDelay: a
			// pressDelay of 100 gives 400.
			owner.animateOut(owner.muzzleView, owner.pressDelay << 2);													
			owner.followUpDone = false;
			owner.hintImage.setVisibility(View.INVISIBLE);
			owner.fireButton.setImageDrawable(owner.getResources().getDrawable(R.drawable.rifle_reload_icon));
			owner.ammoCount = owner.columnCount;
			owner.gameLayout.clearAnimation();
			owner.gameLayout.clearDisappearingChildren();	
		}
}
