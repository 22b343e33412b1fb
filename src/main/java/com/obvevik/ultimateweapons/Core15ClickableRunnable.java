/*
 * Redraws the ammo grid from ammoRemaining and bulletDrawableId, then unlocks the trigger button.
 */
package com.obvevik.ultimateweapons;

final class Core15ClickableRunnable implements Runnable {
	private Core15 core;

	Core15ClickableRunnable(Core15 wpn) {
		core = wpn;
	}

	@Override
	public final void run() {
		core.buildAmmoGrid(core.ammoRemaining, core.bulletDrawableId);
		core.triggerButton.setClickable(true);
	}
}
