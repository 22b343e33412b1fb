package com.obvevik.ultimateweapons;

/**
 * Third shot; restores burstDone and ends the burst half a trigger delay later.
 */
final class BulgAkLoopThirdRunnable implements Runnable {

	final BulgAkLoopSecondRunnable parent;	
	
	BulgAkLoopThirdRunnable (BulgAkLoopSecondRunnable parent) {
		this.parent = parent;				
	} 

	@Override
	public final void run() {
				
		parent.parent.activity.fireRound();
		parent.parent.activity.burstDone = true;		
		// Finish the burst after half the trigger delay
		parent.parent.activity.fireButton.postDelayed(new BulgAkLoopEndRunnable(this), parent.parent.activity.triggerDelay / 2);				
	}
}
