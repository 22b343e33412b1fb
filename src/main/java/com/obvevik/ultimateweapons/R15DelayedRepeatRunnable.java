package com.obvevik.ultimateweapons;

/**
 * Moves muzzleView back over a quarter of the delay and sets followUpDone.
 */
final class R15DelayedRepeatRunnable implements Runnable {
	private R15RepeatRunnable parent;
	private final int delay;			

	R15DelayedRepeatRunnable(R15RepeatRunnable parent, int delay) {
		this.parent = parent;
		this.delay = delay;
	}
	
	@Override
	public final void run() {
		// Example: delay 200 gives 50.
		parent.parent.owner.animateBack(parent.parent.owner.muzzleView, delay/4);
		parent.parent.owner.followUpDone = true;
	}
}
