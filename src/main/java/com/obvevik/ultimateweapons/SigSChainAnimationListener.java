/*
 * Chains owner.bounceSet after the listened animation: clears useSequenceAnim at start, then at
 * end starts bounceSet on the stored view and sets bounceStarted.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class SigSChainAnimationListener implements Animation.AnimationListener {
	private final View view;
	private SigS owner;

	SigSChainAnimationListener(SigS owner, View view) {
		this.owner = owner;
		this.view = view;
	}	
	@Override
	public final void onAnimationStart(Animation animation) {
		owner.useSequenceAnim = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(owner.bounceSet);
		owner.bounceStarted = true;
	}
}
