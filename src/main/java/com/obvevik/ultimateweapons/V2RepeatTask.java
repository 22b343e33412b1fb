/*
 * Self-rescheduling task on fireHandler: each tick calls consumeAmmo only when ammoCount is
 * nonzero and modeIndex is 1.
 */
package com.obvevik.ultimateweapons;

final class V2RepeatTask implements Runnable {
    private WeaponVariantTwo weapon;

    V2RepeatTask(WeaponVariantTwo weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        if (weapon.ammoCount != 0 && weapon.modeIndex == 1) {
            weapon.consumeAmmo();
        }
        // The task reposts itself even at zero ammo, so it keeps ticking until it is removed from
        // fireHandler.
        weapon.fireHandler.postDelayed(this, weapon.tapDelay);
    }
}
