/*
 * Starts a timed chain that calls decrementAmmo three times in all: here, then in TroyLoopStage2
 * and TroyLoopStage3, each shotDelay apart.
 */
package com.obvevik.ultimateweapons;

final class TroyLoopTask implements Runnable {
    final Troy weapon;

    TroyLoopTask(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        weapon.isActive = false;
        weapon.decrementAmmo();
        weapon.triggerButton.postDelayed(new TroyLoopStage2(this), weapon.shotDelay);
    }
}
