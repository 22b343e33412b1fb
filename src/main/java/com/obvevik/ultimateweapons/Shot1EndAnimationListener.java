/*
 * Plays the reload sound when the animation starts. When it ends, clears soundEnabled, re-enables
 * fireButton, hides the reload indicator, refills ammo to magazineSize and clears gameArea's
 * animations.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

// onAnimationEnd
final class Shot1EndAnimationListener implements Animation.AnimationListener {
	private Shot1 owner;

	Shot1EndAnimationListener(Shot1 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationStart(Animation animation){
        // Reload sound starts together with the animation; its stream id lands in reloadStreamId.
        owner.reloadStreamId = owner.reloadSoundPool.play(owner.reloadSoundId, 1, 1, 0, 0, 1);	
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.soundEnabled = false;			
		owner.fireButton.setClickable(true);
		owner.reloadIndicator.setVisibility(View.INVISIBLE);
		owner.ammo = owner.magazineSize;
		// Clearing disappearing children drops views in gameArea that are still running their
		// removal animations.
		owner.gameArea.clearAnimation();
		owner.gameArea.clearDisappearingChildren();	
	}
}
