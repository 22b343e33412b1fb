/*
 * Runs every dropDelay on holdHandler and fires only while ammo remains and fireModeSwitch is 1;
 * it reposts itself even when it does not fire.
 */
package com.obvevik.ultimateweapons;

final class SR22PollRunnable implements Runnable {
	private SR22 owner;

	SR22PollRunnable(SR22 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (owner.ammoCount != 0 && owner.fireModeSwitch == 1) {
			owner.fireShot();
		}
		owner.holdHandler.postDelayed(this, owner.dropDelay);
	}
}
