/*
 * When the animation starts, schedules R15RepeatRunnable on shotView after half the delay; when it
 * ends, clears owner.isRunning.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class R15RepeatStartListener implements Animation.AnimationListener {
	
	R15 owner;
	private final int delay;

	R15RepeatStartListener(R15 owner, int delay) {
		this.owner = owner;
		this.delay = delay;
	}

	@Override
	public final void onAnimationStart(Animation animation){
		// Integer halving: a delay of 101 posts after 50.
		owner.shotView.postDelayed(new R15RepeatRunnable(this, delay),delay/2);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	@Override
	public final void onAnimationEnd(Animation animation) { owner.isRunning = false;}

}
