/*
 * Shot animation listener: on start it posts an Ak47ShotRunnable on the title view, and on end it
 * clears the activity's enabled flag.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class Ak47ShotAnimListener implements Animation.AnimationListener {
	
	Ak47 activity;
	private final int delay;
	
	Ak47ShotAnimListener (Ak47 parent, int delay) {
		this.activity = parent;
		this.delay = delay;
	}
	
	@Override
	public final void onAnimationEnd(Animation anim) {				
		activity.enabled = false;
	}

	@Override public final void onAnimationRepeat(Animation anim) {}

	@Override
	public final void onAnimationStart(Animation anim) {
		
		// The runnable fires halfway through the delay, e.g. 100 ms after start for a delay of
		// 200.
		this.activity.titleView.postDelayed(new Ak47ShotRunnable(this, delay), delay / 2);		
	}	
}
