package com.obvevik.ultimateweapons;

/**
 * Ends the chain: restores input, stops the poll loop and clears tapHandler.
 */
final class SigSFinalizeRunnable implements Runnable {
	private SigSThirdDelayRunnable parent;

	SigSFinalizeRunnable(SigSThirdDelayRunnable parent) {
		this.parent = parent;
	}
		
	@Override
	public final void run() {
		parent.parent.parent.owner.mainButton.setClickable(true);
		parent.parent.parent.owner.playPressBack();
		parent.parent.parent.owner.burstDone = true;
		// Stops tapRepeater so polling does not tap again after the chain.
		parent.parent.parent.owner.tapHandler.removeCallbacks(parent.parent.parent.owner.tapRepeater);
		SigS.clearTapHandler(parent.parent.parent.owner, null);
	}
}
