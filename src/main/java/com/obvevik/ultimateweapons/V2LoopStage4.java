/*
 * Last step of the loop chain: it re-enables triggerButton, releases the lever and marks the
 * weapon active.
 */
package com.obvevik.ultimateweapons;

final class V2LoopStage4 implements Runnable {
    private V2LoopStage3 previous;

    V2LoopStage4(V2LoopStage3 previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        previous.previous.previous.weapon.triggerButton.setClickable(true);
        previous.previous.previous.weapon.releaseLever();
        previous.previous.previous.weapon.isActive = true;
        // fireRunnable is removed from fireHandler before null is passed to clearFireHandler,
        // because this is the last point where the handler is still referenced here.
        previous.previous.previous.weapon.fireHandler.removeCallbacks(previous.previous.previous.weapon.fireRunnable);
        WeaponVariantTwo.clearFireHandler(previous.previous.previous.weapon, null);
    }
}
