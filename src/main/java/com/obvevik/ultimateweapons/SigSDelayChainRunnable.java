/*
 * First of three timed taps: counts one tap down, then posts SigSSecondDelayRunnable on mainButton
 * after tapDelay.
 */
package com.obvevik.ultimateweapons;

final class SigSDelayChainRunnable implements Runnable {
	final SigS owner;

	SigSDelayChainRunnable(SigS owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// burstDone stays false until the third tap.
		owner.burstDone = false;
		owner.countdownTap();
		owner.mainButton.postDelayed(new SigSSecondDelayRunnable(this), owner.tapDelay);
	}	
	
}
