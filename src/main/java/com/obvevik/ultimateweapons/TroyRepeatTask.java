/*
 * Self-rescheduling task on holdHandler: each tick calls decrementAmmo only when ammoCount is
 * nonzero and toggleMode is 1.
 */
package com.obvevik.ultimateweapons;

final class TroyRepeatTask implements Runnable {
    private Troy weapon;

    TroyRepeatTask(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        if (weapon.ammoCount != 0 && weapon.toggleMode == 1) {
            weapon.decrementAmmo();
        }
        // The task reposts itself even when no ammo is left, so ticks continue until it is removed
        // from holdHandler.
        weapon.holdHandler.postDelayed(this, weapon.shotDelay);
    }
}
