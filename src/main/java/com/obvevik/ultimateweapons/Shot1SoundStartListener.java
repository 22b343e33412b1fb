/*
 * At animation start, plays the shell sound, stores its stream id in spareId and disables
 * fireButton. Repeat and end do nothing, so this listener never re-enables the button.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

// onAnimationStart
final class Shot1SoundStartListener implements Animation.AnimationListener {
	
	private Shot1 owner;

	Shot1SoundStartListener(Shot1 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationStart(Animation animation){
		owner.spareId = owner.shellPool.play(owner.shellSoundId, 1, 1, 0, 0, 1);
		owner.fireButton.setClickable(false);			
	}

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) { }

}
