/*
 * Reapplies WeaponVariantTwo settings when the settings dialog closes: it rereads six flags from
 * prefs, resets the slot views and counters in ammo mode, calls applySpeedMode, then reapplies the
 * saved background. Each flag defaults to false except smokebool, which defaults to true.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class V2SettingsDismissListener implements DialogInterface.OnDismissListener {
    private WeaponVariantTwo weapon;

    V2SettingsDismissListener(WeaponVariantTwo weapon) {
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
            if (weapon.ammoCount != weapon.rowSize) {
                // While idSlotAlt differs from idStart, each pass clears the view whose id is
                // idSlotBase, repeating the call idSlotAlt times, then moves both ids up by one;
                // idSlotAlt two below idStart gives two passes.
                while (weapon.idSlotAlt != weapon.idStart) {
                    for (loopIndex = 0; loopIndex < weapon.idSlotAlt; loopIndex++) {
                        ((ImageView) weapon.findViewById(weapon.idSlotBase)).clearAnimation();
                    }
                    weapon.idSlotAlt++;
                    weapon.idSlotBase++;
                }
            }
            weapon.reloadButton.setVisibility(View.INVISIBLE);
            // Both ids go back to 1000 and ammoCount to rowSize, so later dismisses skip the
            // clearing loop while ammoCount stays there.
            weapon.idSlotAlt = 1000;
            weapon.idSlotBase = 1000;
            weapon.ammoCount = weapon.rowSize;
        }

        weapon.applySpeedMode();

        // When no background was saved under BackInt, R.drawable.back_theme is used.
        weapon.backgroundRes = this.weapon.prefs.getInt("BackInt", R.drawable.back_theme);
        WeaponVariantTwo.applyBackground(weapon);
    }
}
