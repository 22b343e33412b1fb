/*
 * Second step of the burst: fires again and posts R15ThirdDelayRunnable after another pressDelay,
 * passing itself so that later steps can reach the owner.
 */
package com.obvevik.ultimateweapons;

final class R15SecondDelayRunnable implements Runnable {
	final R15DelayChainRunnable parent;

	R15SecondDelayRunnable(R15DelayChainRunnable parent) {
		this.parent = parent;
	}
		
	@Override
	public final void run() {
		parent.owner.fireShot();
		parent.owner.triggerButton.postDelayed(new R15ThirdDelayRunnable(this), parent.owner.pressDelay);
	}
}
