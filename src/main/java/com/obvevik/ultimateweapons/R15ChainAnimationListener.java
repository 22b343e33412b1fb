/*
 * Chains two animations on one view: when the animation it listens to starts, it clears the
 * owner's useSlideIn. When that animation ends, it starts owner.slideOutSet on the stored view and
 * sets slideOutStarted.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class R15ChainAnimationListener implements Animation.AnimationListener {
	private final View view;
	private R15 owner;

	R15ChainAnimationListener(R15 owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(owner.slideOutSet);
		owner.slideOutStarted = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		owner.useSlideIn = false;
	}
}
