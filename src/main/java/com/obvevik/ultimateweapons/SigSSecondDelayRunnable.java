/*
 * Second timed tap: counts down again and posts SigSThirdDelayRunnable after tapDelay, passing
 * itself so that the chain can reach the owner.
 */
package com.obvevik.ultimateweapons;

final class SigSSecondDelayRunnable implements Runnable {
	final SigSDelayChainRunnable parent;

	SigSSecondDelayRunnable(SigSDelayChainRunnable parent) {
		this.parent = parent;
	}
		
	@Override
	public final void run() {
		parent.owner.countdownTap();
		parent.owner.mainButton.postDelayed(new SigSThirdDelayRunnable(this), parent.owner.tapDelay);
	}
}
