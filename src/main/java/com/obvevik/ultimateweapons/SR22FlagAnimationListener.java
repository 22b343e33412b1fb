/*
 * Flag-only listener: sets owner.isRunning when the animation starts and useLeftSwing when it
 * ends, without touching any view.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class SR22FlagAnimationListener implements Animation.AnimationListener {
	private SR22 owner;

	SR22FlagAnimationListener(SR22 owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void onAnimationStart(Animation animation) {
		owner.isRunning = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.useLeftSwing = true;
	}
}
