/*
 * Posted by TroyShotRunnable when ammoCount equals tilesPerRow. It slides sightView back over a
 * quarter of delay and sets touchActive; a delay of 200 gives 50.
 */
package com.obvevik.ultimateweapons;

final class TroyShotFollowUp implements Runnable {
    private TroyShotRunnable previous;
    private final int delay;

    TroyShotFollowUp(TroyShotRunnable previous, int delay) {
        this.previous = previous;
        this.delay = delay;
    }

    @Override
    public final void run() {
        previous.previous.weapon.slideBack(previous.previous.weapon.sightView, delay / 4);
        previous.previous.weapon.touchActive = true;
    }
}
