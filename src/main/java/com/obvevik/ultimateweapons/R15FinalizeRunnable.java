package com.obvevik.ultimateweapons;

/**
 * Ends the burst: re-enables the trigger, releases it, stops polling and clears holdHandler so
 * the next press is taken.
 */
final class R15FinalizeRunnable implements Runnable {
	private R15ThirdDelayRunnable parent;

	R15FinalizeRunnable(R15ThirdDelayRunnable parent) {
		this.parent = parent;
	}
		
	@Override
	public final void run() {
		parent.parent.parent.owner.triggerButton.setClickable(true);
		parent.parent.parent.owner.releaseTrigger();
		parent.parent.parent.owner.burstDone = true;
		// Removes holdRunnable so polling cannot fire after the burst.
		parent.parent.parent.owner.holdHandler.removeCallbacks(parent.parent.parent.owner.holdRunnable);
		parent.parent.parent.owner.holdHandler = null;
	}
}
