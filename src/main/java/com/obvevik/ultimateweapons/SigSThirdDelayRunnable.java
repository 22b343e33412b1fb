/*
 * Final timed tap: counts down, sets burstDone, and posts SigSFinalizeRunnable after half a
 * tapDelay, so a tapDelay of 300 gives 150.
 */
package com.obvevik.ultimateweapons;

final class SigSThirdDelayRunnable implements Runnable {
	final SigSSecondDelayRunnable parent;

	SigSThirdDelayRunnable(SigSSecondDelayRunnable parent) {
		this.parent = parent;
	}
		
	@Override
	public final void run() {
		parent.parent.owner.countdownTap();
		parent.parent.owner.burstDone = true;
		parent.parent.owner.mainButton.postDelayed(new SigSFinalizeRunnable(this), parent.parent.owner.tapDelay / 2);
	}
}
