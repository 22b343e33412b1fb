/*
 * Posted task that makes the weapon's flashView invisible; the view keeps its layout space.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class TroyHideRunnable implements Runnable {
    private Troy weapon;

    TroyHideRunnable(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        this.weapon.flashView.setVisibility(View.INVISIBLE);
    }
}
