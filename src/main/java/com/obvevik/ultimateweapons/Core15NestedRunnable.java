/*
 * Second shot of a burst: fires, then posts Core15TimedRunnable on the trigger button for the
 * third shot pressDelay later.
 */
package com.obvevik.ultimateweapons;

final class Core15NestedRunnable implements Runnable {
	final Core15DelayedRunnable parent;

	Core15NestedRunnable(Core15DelayedRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.core.fireShot();
		parent.core.triggerButton.postDelayed(new Core15TimedRunnable(this), parent.core.pressDelay);
	}
}
