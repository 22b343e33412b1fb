package com.obvevik.ultimateweapons;

/**
 * First step of the BulgAk three-shot burst; it clears burstDone until the third shot.
 */
final class BulgAkStartRunnable implements Runnable {

	final BulgAk activity;	
	
	BulgAkStartRunnable (BulgAk parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		
		activity.burstDone = false;
		activity.fireRound();
		// Schedule the next shot
		activity.fireButton.postDelayed(new BulgAkLoopSecondRunnable(this), activity.triggerDelay);		
	}
}
