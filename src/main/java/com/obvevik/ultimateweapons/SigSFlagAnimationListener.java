/*
 * Flag-only listener that does no view work; SigSChainAnimationListener writes the same two owner
 * fields, but in the opposite callbacks.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

/**
 * Sets bounceStarted on start and useSequenceAnim on end.
 */
final class SigSFlagAnimationListener implements Animation.AnimationListener {
	private SigS owner;

	SigSFlagAnimationListener(SigS owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void onAnimationStart(Animation animation) {
		owner.bounceStarted = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.useSequenceAnim = true;
	}

}
