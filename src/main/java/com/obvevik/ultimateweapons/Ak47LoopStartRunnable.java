/*
 * First burst shot: mutes sound, fires, and schedules the second step after fireDelay; the third
 * step turns sound back on.
 */
package com.obvevik.ultimateweapons;

final class Ak47LoopStartRunnable implements Runnable {
	
	final Ak47 activity;
	
	Ak47LoopStartRunnable (Ak47 parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		
		activity.soundEnabled = false;
		activity.tryFire();
		// Schedule the next shot
		activity.fireTrigger.postDelayed(new Ak47LoopSecondRunnable(this), activity.fireDelay);
	}

}
