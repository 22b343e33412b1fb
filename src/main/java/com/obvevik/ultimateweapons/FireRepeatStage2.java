/*
 * Second step of the three-step shot chain that FireRepeatTask starts; it reaches the owning
 * weapon through previous.controller.owner.
 */
package com.obvevik.ultimateweapons;

final class FireRepeatStage2 implements Runnable {
    final FireRepeatTask previous;

    FireRepeatStage2(FireRepeatTask previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.controller.owner.fireShot();
        previous.controller.owner.isActive = true;
        // The delay is half the owner's dropDelay in milliseconds, truncated, so a dropDelay of
        // 150 runs the last step after 75 ms.
        previous.controller.owner.fireButton.postDelayed(new FireRepeatStage3(this), previous.controller.owner.dropDelay / 2);
    }
}
