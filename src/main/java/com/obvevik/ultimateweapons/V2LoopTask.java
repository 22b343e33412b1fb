/*
 * Starts a timed chain that calls consumeAmmo three times, tapDelay apart: here, in V2LoopStage2
 * and in V2LoopStage3.
 */
package com.obvevik.ultimateweapons;

final class V2LoopTask implements Runnable {
    final WeaponVariantTwo weapon;

    V2LoopTask(WeaponVariantTwo weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        weapon.isActive = false;
        weapon.consumeAmmo();
        weapon.triggerButton.postDelayed(new V2LoopStage2(this), weapon.tapDelay);
    }
}
