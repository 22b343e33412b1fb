/*
 * Second step of the TroyLoopTask chain: it calls decrementAmmo again and schedules TroyLoopStage3
 * on triggerButton after shotDelay.
 */
package com.obvevik.ultimateweapons;

final class TroyLoopStage2 implements Runnable {
    final TroyLoopTask previous;

    TroyLoopStage2(TroyLoopTask previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.weapon.decrementAmmo();
        previous.weapon.triggerButton.postDelayed(new TroyLoopStage3(this), previous.weapon.shotDelay);
    }
}
