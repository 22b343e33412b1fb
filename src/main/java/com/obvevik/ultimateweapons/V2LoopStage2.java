/*
 * Second step of the V2LoopTask chain: it calls consumeAmmo again and schedules V2LoopStage3 on
 * triggerButton after tapDelay.
 */
package com.obvevik.ultimateweapons;

final class V2LoopStage2 implements Runnable {
    final V2LoopTask previous;

    V2LoopStage2(V2LoopTask previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.weapon.consumeAmmo();
        previous.weapon.triggerButton.postDelayed(new V2LoopStage3(this), previous.weapon.tapDelay);
    }
}
