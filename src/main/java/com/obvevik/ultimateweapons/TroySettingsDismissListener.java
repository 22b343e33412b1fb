/*
 * Reapplies Troy settings when the settings dialog closes: it rereads six flags from prefs, resets
 * the tile views and counters in ammo mode, calls applySpeedSettings, then reapplies the saved
 * background. Each flag defaults to false except smokebool, which defaults to true.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class TroySettingsDismissListener implements DialogInterface.OnDismissListener {
    private Troy weapon;

    TroySettingsDismissListener(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        weapon.unlimitedEnabled = this.weapon.prefs.getBoolean("unlimited", false);
        weapon.slowMode = this.weapon.prefs.getBoolean("slow", false);
        weapon.ammoMode = this.weapon.prefs.getBoolean("ammo", false);
        weapon.vibrateEnabled = this.weapon.prefs.getBoolean("vibrate", false);
        weapon.shakeEnabled = this.weapon.prefs.getBoolean("shake", false);
        weapon.smokeEnabled = this.weapon.prefs.getBoolean("smokebool", true);

        if (weapon.ammoMode) {
            int loopIndex;
            // stop the animations of the bullet views that are still shown
            if (weapon.ammoCount != weapon.tilesPerRow) {
                // While rowIdStart differs from idBase, each pass clears the view whose id is
                // tileIdStart, repeating the call rowIdStart times, then moves both ids up by one;
                // rowIdStart two below idBase gives two passes.
                while (weapon.rowIdStart != weapon.idBase) {
                    for (loopIndex = 0; loopIndex < weapon.rowIdStart; loopIndex++) {
                        ((ImageView) weapon.findViewById(weapon.tileIdStart)).clearAnimation();
                    }
                    weapon.rowIdStart++;
                    weapon.tileIdStart++;
                }
            }
            weapon.reloadIndicator.setVisibility(View.INVISIBLE);
            // Both ids go back to 1000 and ammoCount to tilesPerRow, so later dismisses skip the
            // clearing loop while ammoCount stays there.
            weapon.rowIdStart = 1000;
            weapon.tileIdStart = 1000;
            weapon.ammoCount = weapon.tilesPerRow;
        }

        weapon.applySpeedSettings();

        // When no background was saved under BackInt, R.drawable.back_theme is used.
        weapon.backgroundResId = this.weapon.prefs.getInt("BackInt", R.drawable.back_theme);
        weapon.applyBackground();
    }
}
