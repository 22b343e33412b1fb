/*
 * Fires only while ammo remains and gunMode is 1, but reposts itself every pressDelay regardless,
 * until removed from holdHandler.
 */
package com.obvevik.ultimateweapons;

final class Core15PeriodicRunnable implements Runnable {
	private Core15 core;

	Core15PeriodicRunnable(Core15 wpn) {
		core = wpn;
	}

	@Override
	public final void run() {
		if ((core.ammoRemaining != 0) && (core.gunMode == 1))
			core.fireShot();
		core.holdHandler.postDelayed(this, core.pressDelay);
	}
}
