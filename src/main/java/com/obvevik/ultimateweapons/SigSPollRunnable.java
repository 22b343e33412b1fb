package com.obvevik.ultimateweapons;

// Taps once per period while taps remain in mode 1, then reschedules itself

final class SigSPollRunnable implements Runnable {
	private SigS owner;

	SigSPollRunnable(SigS owner) {
		this.owner = owner;
	}	
	@Override
	public final void run() {
		// Taps only in mode 1 with taps left; otherwise it just keeps polling.
		if (owner.remainingTaps != 0
				&& owner.modeIndex == 1) {
			owner.countdownTap();
		}
		// Always reposts itself, so it loops until it is removed from tapHandler.
		owner.tapHandler.postDelayed(this, owner.tapDelay);
	}
}
