/*
 * Bound to one view, so core.returnSet starts on the view passed in right after the animation this
 * listener watches; gunBusy and slideInNext are the same flags that Core15FlagAnimationListener
 * sets.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class Core15ViewAnimationListener implements Animation.AnimationListener {
	private Core15 core;
	private final View view;

	Core15ViewAnimationListener(Core15 wpn, View view) {
		core = wpn;
		this.view = view;
	}

	/**
	 * Chains the return animation and sets gunBusy; the start clears slideInNext.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(core.returnSet);
		core.gunBusy = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		core.slideInNext = false;
	}
}
