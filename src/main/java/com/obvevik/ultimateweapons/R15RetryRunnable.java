/*
 * Rebuilds the ammo views from the current ammoCount and bulletResId, then makes triggerButton
 * clickable again.
 */
package com.obvevik.ultimateweapons;

final class R15RetryRunnable implements Runnable {
	private R15 owner;

	R15RetryRunnable(R15 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.layoutAmmo(owner.ammoCount, owner.bulletResId);
		owner.triggerButton.setClickable(true);
	}
}
