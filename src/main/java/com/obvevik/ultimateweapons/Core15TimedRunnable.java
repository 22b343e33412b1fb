package com.obvevik.ultimateweapons;

final class Core15TimedRunnable implements Runnable {
	final Core15NestedRunnable parent;

	Core15TimedRunnable(Core15NestedRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		// Third shot sets burstDone again and resets half a pressDelay later.
		parent.parent.core.fireShot();
		parent.parent.core.burstDone = true;
		parent.parent.core.triggerButton.postDelayed(new Core15ResetRunnable(this),
				parent.parent.core.pressDelay / 2);
	}
}
