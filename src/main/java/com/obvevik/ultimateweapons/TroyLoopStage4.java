/*
 * Last step of the loop chain: it re-enables triggerButton, starts the press animation and marks
 * the weapon active.
 */
package com.obvevik.ultimateweapons;

final class TroyLoopStage4 implements Runnable {
    private TroyLoopStage3 previous;

    TroyLoopStage4(TroyLoopStage3 previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.previous.previous.weapon.triggerButton.setClickable(true);
        previous.previous.previous.weapon.startPressAnimation();
        previous.previous.previous.weapon.isActive = true;
        // holdRunnable is removed before holdHandler is nulled, because clearing the reference
        // first would leave no handle to cancel it.
        previous.previous.previous.weapon.holdHandler.removeCallbacks(previous.previous.previous.weapon.holdRunnable);
        previous.previous.previous.weapon.holdHandler = null;
    }
}
