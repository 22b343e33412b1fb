package com.obvevik.ultimateweapons;

/**
 * Slides the indicator back over a quarter of the delay and then marks the activity paused.
 */
final class Ak47DelayedShotRunnable implements Runnable {

	private Ak47ShotRunnable parent;
	private final int delay;
	
	Ak47DelayedShotRunnable (Ak47ShotRunnable parent, int delay) {
		this.parent = parent;
		this.delay = delay;
	}

	@Override
	public final void run() {
		
		parent.parent.activity.startSlideBack(parent.parent.activity.indicatorView, delay / 4);
		parent.parent.activity.paused = true;			
	}

}
