/*
 * Clears isActive, fires once, and posts FireRepeatTask on fireButton after dropDelay, passing
 * itself as the task's parent.
 */
package com.obvevik.ultimateweapons;

final class SR22DelayChainRunnable implements Runnable {
	final SR22 owner;

	SR22DelayChainRunnable(SR22 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.isActive = false;
		owner.fireShot();
		owner.fireButton.postDelayed(new FireRepeatTask(this), owner.dropDelay);
	}	
	
}
