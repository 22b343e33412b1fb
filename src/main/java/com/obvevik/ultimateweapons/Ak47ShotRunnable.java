package com.obvevik.ultimateweapons;

import android.os.Build;

/**
 * Shows smoke and slides the indicator back after a shot, or schedules a delayed pause when the
 * magazine is full.
 */
final class Ak47ShotRunnable implements Runnable {

	final Ak47ShotAnimListener parent;
	private final int delay;
	
	Ak47ShotRunnable (Ak47ShotAnimListener parent, int delay) {
		this.parent = parent;
		this.delay = delay;
	}
	
	@Override
	public final void run() {
		
			// A full magazine skips smoke and defers to the delayed step instead.
			if (parent.activity.ammoCount != parent.activity.bulletsPerRow) {
				
				// No smoke on API level 15
				if (Build.VERSION.SDK_INT != 15) {						                    	
					parent.activity.spawnSmoke();
				}
				
		    	// The slide-back time is the delay plus a third of the fire delay; for 200 and 90 that
		    	// is 230.
		    	parent.activity.startSlideBack(parent.activity.indicatorView, (delay + (parent.activity.fireDelay / 3)));
			
			} else {
				
				parent.activity.gunView.postDelayed(new Ak47DelayedShotRunnable(this, delay), delay);			
			}
		
		// Ammo mode adds smoke and the slide-back on top of the branch above, so both can run in
		// one call.
		if (parent.activity.ammoMode) {
			
			// No smoke on API level 15
			if (Build.VERSION.SDK_INT != 15) {
				parent.activity.spawnSmoke();
			}
			
			parent.activity.startSlideBack(parent.activity.indicatorView, delay);
			
		}
	}
}
