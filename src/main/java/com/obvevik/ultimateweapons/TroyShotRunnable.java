/*
 * Runs half a delay after a Troy animation starts. If ammoCount differs from tilesPerRow, it
 * spawns smoke and slides sightView back; otherwise it posts TroyShotFollowUp after delay. Ammo
 * mode adds another smoke and slide.
 */
package com.obvevik.ultimateweapons;

import android.os.Build;

final class TroyShotRunnable implements Runnable {
    final TroyDelayedStartListener previous;
    private final int delay;

    TroyShotRunnable(TroyDelayedStartListener previous, int delay) {
        this.previous = previous;
        this.delay = delay;
    }

    @Override
    public final void run() {
        if (previous.weapon.ammoCount != previous.weapon.tilesPerRow) {
            // On API level 15 the smoke is skipped but the slide still runs.
            if (Build.VERSION.SDK_INT != 15) {
                previous.weapon.spawnSmoke();
            }
            // Division binds first: a delay of 200 and a shotDelay of 90 give 230 ms.
            previous.weapon.slideBack(previous.weapon.sightView, delay + previous.weapon.shotDelay / 3);
        } else {
            previous.weapon.targetView.postDelayed(new TroyShotFollowUp(this, delay), delay);
        }
        if (previous.weapon.ammoMode) {
            if (Build.VERSION.SDK_INT != 15) {
                previous.weapon.spawnSmoke();
            }
            previous.weapon.slideBack(previous.weapon.sightView, delay);
        }
    }
}
