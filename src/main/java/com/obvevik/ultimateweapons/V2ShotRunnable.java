/*
 * Runs half a delay after a WeaponVariantTwo animation starts. If ammoCount differs from rowSize,
 * it spawns a smoke puff and slides barrelView back; otherwise it posts V2ShotFollowUp after
 * delay. Ammo mode adds another puff and slide.
 */
package com.obvevik.ultimateweapons;

import android.os.Build;

final class V2ShotRunnable implements Runnable {
    final V2DelayedStartListener previous;
    private final int delay;

    V2ShotRunnable(V2DelayedStartListener previous, int delay) {
        this.previous = previous;
        this.delay = delay;
    }

    @Override
    public final void run() {
        if (previous.weapon.ammoCount != previous.weapon.rowSize) {
            // On API level 15 the puff is skipped but the slide still runs.
            if (Build.VERSION.SDK_INT != 15) {
                previous.weapon.spawnSmokePuff();
            }
            // Division binds first: a delay of 200 and a tapDelay of 90 give 200 + 30 = 230 ms.
            WeaponVariantTwo.slideBackView(previous.weapon, previous.weapon.barrelView, delay + previous.weapon.tapDelay / 3);
        } else {
            previous.weapon.targetImage.postDelayed(new V2ShotFollowUp(this, delay), delay);
        }
        if (previous.weapon.ammoMode) {
            if (Build.VERSION.SDK_INT != 15) {
                previous.weapon.spawnSmokePuff();
            }
            WeaponVariantTwo.slideBackView(previous.weapon, previous.weapon.barrelView, delay);
        }
    }
}
