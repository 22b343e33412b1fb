/*
 * Re-adds ammo views for remainingTaps using bitmapRes, then re-enables mainButton.
 */
package com.obvevik.ultimateweapons;

final class SigSRetryRunnable implements Runnable {
	private SigS owner;

	SigSRetryRunnable(SigS owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.addAmmoViews(owner.remainingTaps, owner.bitmapRes);
		owner.mainButton.setClickable(true);
	}
}
