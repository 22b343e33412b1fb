/*
 * Chains into owner.rightSwing on the stored view: clears useLeftSwing when the listened animation
 * starts, then starts rightSwing and sets isRunning when it ends.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class SR22ChainAnimationListener implements Animation.AnimationListener {
	private final View view;
	private SR22 owner;
	
	SR22ChainAnimationListener(SR22 owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	@Override
	public final void onAnimationStart(Animation animation) {
		owner.useLeftSwing = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(owner.rightSwing);
		owner.isRunning = true;
	}
}
