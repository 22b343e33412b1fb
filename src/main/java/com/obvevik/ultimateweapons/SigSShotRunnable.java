/*
 * Runs half a delay after a SigS animation starts. When remainingTaps differs from columns, it
 * spawns a bubble and shakes cueView; otherwise it posts SigSShotFollowUp on targetView after
 * delay. Ammo mode then adds one more bubble and shake.
 */
package com.obvevik.ultimateweapons;

import android.os.Build;

final class SigSShotRunnable implements Runnable {
    final SigSDelayedStartListener previous;
    private final int delay;

    SigSShotRunnable(SigSDelayedStartListener previous, int delay) {
        this.previous = previous;
        this.delay = delay;
    }

    @Override
    public final void run() {
        if (previous.weapon.remainingTaps != previous.weapon.columns) {
            // On API level 15 the bubble is skipped but the shake still runs.
            if (Build.VERSION.SDK_INT != 15) {
                previous.weapon.addSpawnedBubble();
            }
            // Division binds first: a delay of 200 and a tapDelay of 90 give 200 + 30 = 230 ms.
            SigS.startShakeBack(previous.weapon, previous.weapon.cueView, delay + previous.weapon.tapDelay / 3);
        } else {
            previous.weapon.targetView.postDelayed(new SigSShotFollowUp(this, delay), delay);
        }
        if (previous.weapon.ammoMode) {
            if (Build.VERSION.SDK_INT != 15) {
                previous.weapon.addSpawnedBubble();
            }
            SigS.startShakeBack(previous.weapon, previous.weapon.cueView, delay);
        }
    }
}
