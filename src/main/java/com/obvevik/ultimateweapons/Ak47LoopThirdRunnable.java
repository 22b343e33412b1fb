/*
 * Third burst shot: fires, turns sound back on and posts the end step after half of fireDelay,
 * e.g. 45 ms when fireDelay is 90.
 */
package com.obvevik.ultimateweapons;

final class Ak47LoopThirdRunnable implements Runnable {

	final Ak47LoopSecondRunnable parent;
	
	Ak47LoopThirdRunnable (Ak47LoopSecondRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		
		parent.parent.activity.tryFire();
		parent.parent.activity.soundEnabled = true;
		// Finish the burst after half the fire delay
		parent.parent.activity.fireTrigger.postDelayed(new Ak47LoopEndRunnable(this), parent.parent.activity.fireDelay / 2);
		
	}
}
