/*
 * Last step of the FireRepeatTask chain: it makes the fire button clickable again, presses the
 * trigger and marks the owner active.
 */
package com.obvevik.ultimateweapons;

final class FireRepeatStage3 implements Runnable {
    private FireRepeatStage2 previous;

    FireRepeatStage3(FireRepeatStage2 previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.previous.controller.owner.fireButton.setClickable(true);
        previous.previous.controller.owner.pressTrigger();
        previous.previous.controller.owner.isActive = true;
        // The pending holdRunnable is removed before holdHandler is nulled, because once the
        // reference is gone nothing here can cancel it.
        previous.previous.controller.owner.holdHandler.removeCallbacks(previous.previous.controller.owner.holdRunnable);
        previous.previous.controller.owner.holdHandler = null;
    }
}
