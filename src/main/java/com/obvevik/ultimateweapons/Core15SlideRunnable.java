/*
 * Starts the stored TranslateAnimation on casingView when run, so posting it with a delay defers
 * the casing slide.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.TranslateAnimation;

final class Core15SlideRunnable implements Runnable {
	private Core15 core;
	private final TranslateAnimation animation;

	Core15SlideRunnable(Core15 wpn, TranslateAnimation animation) {
		core = wpn;
		this.animation = animation;
	}

	@Override
	public final void run() {
		core.casingView.startAnimation(animation);
	}
}
