/*
 * Lays out bullet views from the current ammo and bulletResId, then re-enables fireButton.
 */
package com.obvevik.ultimateweapons;

final class Shot1RetryRunnable implements Runnable {
	private Shot1 owner;
	
	Shot1RetryRunnable(Shot1 owner) {
		this.owner = owner;
	}	
	@Override
	public final void run(){
		owner.layoutBullets(owner.ammo,owner.bulletResId);
		owner.fireButton.setClickable(true);
	}
}
