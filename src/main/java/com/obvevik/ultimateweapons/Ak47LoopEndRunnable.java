/*
 * Last step of the Ak47 burst chain (start, second, third, end): restores the trigger and sound,
 * lowers the lever and stops the repeating fire.
 */
package com.obvevik.ultimateweapons;

final class Ak47LoopEndRunnable implements Runnable {
	
	private Ak47LoopThirdRunnable parent;
	
	Ak47LoopEndRunnable (Ak47LoopThirdRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		
		// Re-enable the trigger
		parent.parent.parent.activity.fireTrigger.setClickable(true);		
		parent.parent.parent.activity.animateLeverDown();
		parent.parent.parent.activity.soundEnabled = true;
		
		// Stop the repeating fire
		parent.parent.parent.activity.pressHandler.removeCallbacks(parent.parent.parent.activity.repeatFireRunnable);
		
		// After removeCallbacks the handler is dropped, so later code must expect pressHandler to
		// be null.
		parent.parent.parent.activity.pressHandler = null;
	}
}
