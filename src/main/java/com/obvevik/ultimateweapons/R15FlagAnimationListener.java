/*
 * Flag-only listener that does no view work; its callbacks set the same two fields that
 * R15ChainAnimationListener touches, but at the opposite ends of the animation.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

/**
 * Sets slideOutStarted on start and useSlideIn on end.
 */
final class R15FlagAnimationListener implements Animation.AnimationListener {
	private R15 owner;

	R15FlagAnimationListener(R15 owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.useSlideIn = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		owner.slideOutStarted = true;
	}
}
