package com.obvevik.ultimateweapons;

final class Core15DelayedRunnable implements Runnable {
	final Core15 core;

	Core15DelayedRunnable(Core15 wpn) {
		core = wpn;
	}

	/**
	 * First of three chained shots pressDelay apart, with burstDone false until the third.
	 */
	@Override
	public final void run() {
		core.burstDone = false;
		core.fireShot();
		core.triggerButton.postDelayed(new Core15NestedRunnable(this), core.pressDelay);
	}
}
