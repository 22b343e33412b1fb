/*
 * Brackets a reload animation. At its start it plays the reload sound and locks the trigger. At
 * its end it shows the pulled-slide image and chains returnAnim on reloadTextView.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class Core15StartAnimationListener implements Animation.AnimationListener {
	private Core15 core;

	Core15StartAnimationListener(Core15 wpn) {
		core = wpn;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		core.reloadTextView.setImageDrawable(core.getResources().getDrawable(R.drawable.slide_pulled));
		core.reloadTextView.startAnimation(core.returnAnim);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		core.reloadStreamId = core.soundPoolReload.play(core.soundReloadId, 1.0f, 1.0f, 0, 0, 1.0f);
		core.triggerButton.setClickable(false);
		// With an empty magazine the pulled image waits until the animation ends.
		if (core.ammoRemaining != 0)
			core.reloadTextView.setImageDrawable(core.getResources().getDrawable(R.drawable.slide_pulled));
	}
}
