/*
 * Posted task that makes the weapon's glowView invisible; the view keeps its layout space.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class SigSHideRunnable implements Runnable {
    private SigS weapon;

    SigSHideRunnable(SigS weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        this.weapon.glowView.setVisibility(View.INVISIBLE);
    }
}
