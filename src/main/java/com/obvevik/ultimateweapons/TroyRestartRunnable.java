/*
 * Rebuilds the tile grid from the current ammoCount and tileResId, then re-enables triggerButton
 * once the grid exists.
 */
package com.obvevik.ultimateweapons;

final class TroyRestartRunnable implements Runnable {
    private Troy weapon;

    TroyRestartRunnable(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void run() {
        this.weapon.buildTileGrid(this.weapon.ammoCount, this.weapon.tileResId);
        this.weapon.triggerButton.setClickable(true);
    }
}
