/*
 * Ends a burst: unlocks the trigger, plays the trigger-in, sets burstDone, drops pending
 * pressRunnable posts from holdHandler and calls clearHoldHandler. It reaches core through three
 * parent links.
 */
package com.obvevik.ultimateweapons;

final class Core15ResetRunnable implements Runnable {
	private Core15TimedRunnable parent;

	Core15ResetRunnable(Core15TimedRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.parent.parent.core.triggerButton.setClickable(true);
		parent.parent.parent.core.playTriggerIn();
		parent.parent.parent.core.burstDone = true;
		parent.parent.parent.core.holdHandler.removeCallbacks(parent.parent.parent.core.pressRunnable);
		Core15.clearHoldHandler(parent.parent.parent.core, null);
	}
}
