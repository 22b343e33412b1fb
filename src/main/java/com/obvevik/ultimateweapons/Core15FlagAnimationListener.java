package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class Core15FlagAnimationListener implements Animation.AnimationListener {
	private Core15 core;

	Core15FlagAnimationListener(Core15 wpn) {
		core = wpn;
	}

	/**
	 * altAnimMode is set only once the animation finishes, while lowPower is set at its start.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		core.altAnimMode = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		core.lowPower = true;
	}
}
