/*
 * Posted task that makes the weapon's flashView invisible; the view keeps its layout space.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class V2HideRunnable implements Runnable {
    private WeaponVariantTwo weapon;

    V2HideRunnable(WeaponVariantTwo weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        this.weapon.flashView.setVisibility(View.INVISIBLE);
    }
}
