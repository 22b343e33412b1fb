/*
 * Third step: it calls consumeAmmo once more, marks the weapon active, then schedules the last
 * step after half of tapDelay, so 150 gives 75.
 */
package com.obvevik.ultimateweapons;

final class V2LoopStage3 implements Runnable {
    final V2LoopStage2 previous;

    V2LoopStage3(V2LoopStage2 previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.previous.weapon.consumeAmmo();
        previous.previous.weapon.isActive = true;
        previous.previous.weapon.triggerButton.postDelayed(new V2LoopStage4(this), previous.previous.weapon.tapDelay / 2);
    }
}
