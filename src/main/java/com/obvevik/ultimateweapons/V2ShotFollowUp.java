/*
 * Posted by V2ShotRunnable when ammoCount equals rowSize. It slides barrelView back over a quarter
 * of delay and sets isArmed; a delay of 200 gives 50.
 */
package com.obvevik.ultimateweapons;

final class V2ShotFollowUp implements Runnable {
    private V2ShotRunnable previous;
    private final int delay;

    V2ShotFollowUp(V2ShotRunnable previous, int delay) {
        this.previous = previous;
        this.delay = delay;
    }

    @Override
    public final void run() {
        WeaponVariantTwo.slideBackView(previous.previous.weapon, previous.previous.weapon.barrelView, delay / 4);
        previous.previous.weapon.isArmed = true;
    }
}
