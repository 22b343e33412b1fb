/*
 * Reapplies SR22 settings when the settings dialog closes: it rereads six flags from prefs, resets
 * the bullet views and counters if ammo mode is on, calls applyMode, then reapplies the stored
 * background. Every flag defaults to false except smokebool, which defaults to true.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    private SR22 owner;

    SettingsDismissListener(SR22 owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        owner.unlimitedEnabled = this.owner.prefs.getBoolean("unlimited", false);
        owner.slowMode = this.owner.prefs.getBoolean("slow", false);
        owner.ammoMode = this.owner.prefs.getBoolean("ammo", false);
        owner.vibrateBool = this.owner.prefs.getBoolean("vibrate", false);
        owner.shakeEnabled = this.owner.prefs.getBoolean("shake", false);
        owner.smokeBool = this.owner.prefs.getBoolean("smokebool", true);

        if (owner.ammoMode) {
            int loopIndex;
            // stop the animations of the bullet views that are still shown
            if (owner.ammoCount != owner.tilesPerRow) {
                // While spareId differs from bulletLimit, each pass clears the view whose id is
                // firstTileId, repeating the call spareId times, then moves both ids up by one;
                // spareId two below bulletLimit gives two passes.
                while (owner.spareId != owner.bulletLimit) {
                    for (loopIndex = 0;loopIndex < owner.spareId;loopIndex++){
                        ((ImageView)owner.findViewById(owner.firstTileId)).clearAnimation();
                    }
                    owner.spareId++;
                    owner.firstTileId++;
                }
            }

            owner.reloadIndicator.setVisibility(View.INVISIBLE);
            // Both ids go back to 1000 and ammoCount to tilesPerRow, so a later dismiss skips the
            // clearing loop until ammoCount changes again.
            owner.spareId = 1000;
            owner.firstTileId = 1000;
            owner.ammoCount = owner.tilesPerRow;
        }

        owner.applyMode();

        // When no background was saved under BackInt, R.drawable.back_theme is used.
        owner.backgroundRes = this.owner.prefs.getInt("BackInt", R.drawable.back_theme);
        SR22.applyBackground(owner);
    }
}
