package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class Core15FlagAnimationListener implements Animation.AnimationListener {
	private Core15 core;

	Core15FlagAnimationListener(Core15 wpn) {
		core = wpn;
	}

	/**
	 * slideInNext is set only once the animation finishes, while gunBusy is set at its start.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		core.slideInNext = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		core.gunBusy = true;
	}
}
