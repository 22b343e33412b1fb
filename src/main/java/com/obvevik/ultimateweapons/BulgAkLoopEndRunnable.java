/*
 * Last BulgAk burst step: re-enables the fire button, releases the trigger, marks the burst done
 * and stops fireRepeatTask.
 */
package com.obvevik.ultimateweapons;

final class BulgAkLoopEndRunnable implements Runnable {

	private BulgAkLoopThirdRunnable parent;	
	BulgAkLoopEndRunnable (BulgAkLoopThirdRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		
		// Re-enable the fire button
		parent.parent.parent.activity.fireButton.setClickable(true);		
		parent.parent.parent.activity.releaseTrigger();
		parent.parent.parent.activity.burstDone = true;
		parent.parent.parent.activity.fireHandler.removeCallbacks(parent.parent.parent.activity.fireRepeatTask);
		// The handler is dropped after removeCallbacks, so later code must expect fireHandler to
		// be null.
		parent.parent.parent.activity.fireHandler = null;
	}
}
