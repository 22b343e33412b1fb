/*
 * Lays the bullets out again from ammoCount and bulletRes, then re-enables the WeaponVariantTwo
 * trigger button.
 */
package com.obvevik.ultimateweapons;

final class ScreenResetRunnable implements Runnable {
 
	private WeaponVariantTwo screen;
	
	ScreenResetRunnable(WeaponVariantTwo parent) {
		this.screen = parent;
	}

	@Override
	public final void run() {
		screen.layoutBullets(screen.ammoCount, screen.bulletRes);
		screen.triggerButton.setClickable(true);
	}
}
