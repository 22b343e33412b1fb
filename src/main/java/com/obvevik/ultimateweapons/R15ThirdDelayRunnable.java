/*
 * Last shot of the burst: fires, sets burstDone, and posts R15FinalizeRunnable after half a
 * pressDelay, so a pressDelay of 300 gives 150.
 */
package com.obvevik.ultimateweapons;

final class R15ThirdDelayRunnable implements Runnable {
	final R15SecondDelayRunnable parent;

	R15ThirdDelayRunnable(R15SecondDelayRunnable parent) {
		this.parent = parent;
	}
		
	@Override
	public final void run() {
		parent.parent.owner.fireShot();
		parent.parent.owner.burstDone = true;
		parent.parent.owner.triggerButton.postDelayed(new R15FinalizeRunnable(this), parent.parent.owner.pressDelay / 2);
	}
}
