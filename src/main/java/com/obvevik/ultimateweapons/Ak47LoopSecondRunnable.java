/*
 * Second burst shot: fires once, then posts the third step on the fire trigger view fireDelay
 * milliseconds later.
 */
package com.obvevik.ultimateweapons;

final class Ak47LoopSecondRunnable implements Runnable {
	
	final Ak47LoopStartRunnable parent;
	
	Ak47LoopSecondRunnable (Ak47LoopStartRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		
		parent.activity.tryFire();

		// Schedule the next shot
		parent.activity.fireTrigger.postDelayed(new Ak47LoopThirdRunnable(this), parent.activity.fireDelay);
		
	}
}
