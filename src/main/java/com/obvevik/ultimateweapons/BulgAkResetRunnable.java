/*
 * Rebuilds the ammo grid from ammoCount and bulletBitmapRes, then makes the fire button clickable
 * again.
 */
package com.obvevik.ultimateweapons;

final class BulgAkResetRunnable implements Runnable {

	private BulgAk activity;
	
	BulgAkResetRunnable (BulgAk parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.buildAmmoGrid(activity.ammoCount, activity.bulletBitmapRes);
		activity.fireButton.setClickable(true);
	}
}
