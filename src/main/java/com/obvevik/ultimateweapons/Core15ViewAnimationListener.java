package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class Core15ViewAnimationListener implements Animation.AnimationListener {
	private Core15 core;
	private final View view;

	Core15ViewAnimationListener(Core15 wpn, View d) {
		core = wpn;
		view = d;
	}

	/**
	 * Chains the return animation and sets lowPower; the start clears altAnimMode.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(core.returnSet);
		core.lowPower = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		core.altAnimMode = false;
	}
}
