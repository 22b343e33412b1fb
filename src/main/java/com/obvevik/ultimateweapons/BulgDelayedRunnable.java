package com.obvevik.ultimateweapons;

final class BulgDelayedRunnable implements Runnable {
	private BulgRepeatRunnable parent;
	private final int delay;
	
	BulgDelayedRunnable(BulgRepeatRunnable bulgRepeatRunnable,int delay) {
		this.parent = bulgRepeatRunnable;
		this.delay=delay;
	}

	/**
	 * Short kick of a quarter delay, e.g. 300 becomes 75 ms, then sets ready.
	 */
	@Override
	public final void run() {
		
		this.parent.parent.bulg.animateReturn(this.parent.parent.bulg.muzzleView, this.delay/4);
		this.parent.parent.bulg.ready = true;
	}

}
