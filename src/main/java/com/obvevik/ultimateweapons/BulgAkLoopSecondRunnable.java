/*
 * Second BulgAk burst shot: fires one round, then posts the third step on the fire button after
 * triggerDelay milliseconds.
 */
package com.obvevik.ultimateweapons;

final class BulgAkLoopSecondRunnable implements Runnable {

	final BulgAkStartRunnable parent;
	BulgAkLoopSecondRunnable (BulgAkStartRunnable parent) {
		this.parent = parent;		
	}

	@Override
	public final void run() {
		
		parent.activity.fireRound();
			    	
		// Schedule the next shot
		parent.activity.fireButton.postDelayed(new BulgAkLoopThirdRunnable(this), parent.activity.triggerDelay);			
	}
}
