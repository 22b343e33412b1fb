/*
 * Self-rescheduling loop: fires only while ammo remains and mode is 1, and always reposts itself
 * on holdHandler after pressDelay.
 */
package com.obvevik.ultimateweapons;

final class R15PollRunnable implements Runnable {
	private R15 owner;

	R15PollRunnable(R15 owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void run() {
		if (owner.ammoCount != 0 && owner.mode == 1) {
			owner.fireShot();
		}
		owner.holdHandler.postDelayed(this, owner.pressDelay);
	}
}
