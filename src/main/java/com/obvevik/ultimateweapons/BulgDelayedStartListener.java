/*
 * When its animation starts, schedules a BulgRepeatRunnable on the BulgAk's titleView; when the
 * animation ends, clears the weapon's muted flag.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class BulgDelayedStartListener implements Animation.AnimationListener {
	private final int delay;
	BulgAk bulg;
	BulgDelayedStartListener(BulgAk bulg , int delay) {
		this.bulg=bulg;
		this.delay=delay;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		this.bulg.muted = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// Posts after half the delay, e.g. 300 gives 150 ms.
		this.bulg.titleView.postDelayed(new BulgRepeatRunnable(this, this.delay), this.delay/2);
	}
}
