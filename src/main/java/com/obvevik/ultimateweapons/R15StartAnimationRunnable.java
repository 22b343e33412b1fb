/*
 * Holds a TranslateAnimation and starts it on owner.recoilView only when run, so the start can be
 * posted to happen later.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.TranslateAnimation;

final class R15StartAnimationRunnable implements Runnable {
	private R15 owner;
	private final TranslateAnimation animation;

	R15StartAnimationRunnable(R15 owner, TranslateAnimation animation) {
		this.owner = owner;
		this.animation = animation;
	}
		
	@Override
	public final void run() {
		owner.recoilView.startAnimation(animation);
	}
}
