/*
 * Third step: it calls decrementAmmo once more, marks the weapon active, then schedules the last
 * step after half of shotDelay, so 150 ms gives 75.
 */
package com.obvevik.ultimateweapons;

final class TroyLoopStage3 implements Runnable {
    final TroyLoopStage2 previous;

    TroyLoopStage3(TroyLoopStage2 previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.previous.weapon.decrementAmmo();
        previous.previous.weapon.isActive = true;
        previous.previous.weapon.triggerButton.postDelayed(new TroyLoopStage4(this), previous.previous.weapon.shotDelay / 2);
    }
}
