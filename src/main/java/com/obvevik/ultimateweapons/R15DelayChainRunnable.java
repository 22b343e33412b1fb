/*
 * First step of a three-shot burst: fires once, then posts R15SecondDelayRunnable on triggerButton
 * after pressDelay milliseconds.
 */
package com.obvevik.ultimateweapons;

final class R15DelayChainRunnable implements Runnable {
	final R15 owner;

	R15DelayChainRunnable(R15 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// burstDone stays false until the third shot.
		owner.burstDone = false;
		owner.fireShot();
		owner.triggerButton.postDelayed(new R15SecondDelayRunnable(this), owner.pressDelay);
	}	
	
}
