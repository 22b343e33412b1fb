/*
 * Holds a TranslateAnimation and starts it on owner.flashView only when run, so the start can be
 * posted or delayed.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.TranslateAnimation;

final class SigSStartAnimationRunnable implements Runnable {
	private SigS owner;
	private final TranslateAnimation animation;

	SigSStartAnimationRunnable(SigS owner, TranslateAnimation animation) {
		this.owner = owner;
		this.animation = animation;
	}
		
	@Override
	public final void run() {
		owner.flashView.startAnimation(animation);
	}
}
