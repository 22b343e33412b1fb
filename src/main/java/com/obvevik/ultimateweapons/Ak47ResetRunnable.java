/*
 * Rebuilds the bullet layout from the current ammoCount and bitmapRes, then makes the trigger
 * clickable again.
 */
package com.obvevik.ultimateweapons;

final class Ak47ResetRunnable implements Runnable {

	private Ak47 activity;	
	
	Ak47ResetRunnable (Ak47 parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.layoutBullets(activity.ammoCount, activity.bitmapRes);
		activity.fireTrigger.setClickable(true);		
	}
}
