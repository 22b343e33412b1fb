/*
 * Animation callbacks for BulgAk: gunBusy becomes true at start and useLeftSwing becomes true at
 * end; BulgAkViewAnimListener sets useLeftSwing back to false.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class BulgAkAnimListener implements Animation.AnimationListener {

	private BulgAk activity;

	BulgAkAnimListener(BulgAk parent) {
		activity = parent;
	}

	@Override
	public final void onAnimationEnd(Animation anim) {
		activity.useLeftSwing = true;
	}

	@Override public final void onAnimationRepeat(Animation anim) {}
	@Override public final void onAnimationStart(Animation anim) {
		activity.gunBusy = true;
	}
}
