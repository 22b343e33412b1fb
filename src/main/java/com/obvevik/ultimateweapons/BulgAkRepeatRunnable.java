/*
 * Repeating fire task: fires a round when ammo remains and fireMode is 1, then reposts itself on
 * fireHandler after triggerDelay, even at zero ammo.
 */
package com.obvevik.ultimateweapons;

final class BulgAkRepeatRunnable implements Runnable {
	
	private BulgAk activity;
	
	BulgAkRepeatRunnable(BulgAk parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		if (activity.ammoCount != 0) {
			if (activity.fireMode == 1) {
				activity.fireRound();
    		}
		}
		
		activity.fireHandler.postDelayed(this, activity.triggerDelay);
		
	} 
}
