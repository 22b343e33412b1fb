package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

/**
 * Reloads the settings from prefs when the dialog closes and resets the ammo display if ammo mode
 * is on.
 */
final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    private SR22 settings;

    SettingsDismissListener(SR22 settings) {
        this.settings = settings;
    }

    @Override
    public final void onDismiss(DialogInterface di) {
        settings.isEnabled = this.settings.prefs.getBoolean("unlimited", false);
        settings.slowMode = this.settings.prefs.getBoolean("slow", false);
        settings.ammoMode = this.settings.prefs.getBoolean("ammo", false);
        settings.vibrateBool = this.settings.prefs.getBoolean("vibrate", false);
        settings.isSoundOn = this.settings.prefs.getBoolean("shake", false);
        // Smoke is the only flag that defaults to true when no value is stored.
        settings.smokeBool = this.settings.prefs.getBoolean("smokebool", true);

        if (settings.ammoMode) {
            int loopIndex;
            // stop the animations of the bullet views that are still shown
            if (settings.ammoCount != settings._tilesPerRow) {
                // Steps both ids together until spareId reaches bulletLimit; if spareId already
                // exceeds bulletLimit this never ends.
                while (settings.spareId != settings.bulletLimit) {
                    for (loopIndex = 0;loopIndex < settings.spareId;loopIndex++){
                        ((ImageView)settings.findViewById(settings.firstTileId)).clearAnimation();
                    }
                    settings.spareId++;
                    settings.firstTileId++;
                }
            }

            // After the reset the ids start at 1000 again and the count is refilled to a full row.
            settings.reloadIndicator.setVisibility(View.INVISIBLE);
            settings.spareId = 1000;
            settings.firstTileId = 1000;
            settings.ammoCount = settings._tilesPerRow;
        }

        boolean oldMode = settings.slowMode;
        // Runs after the flags are read so applyMode sees the new slowMode value.
        settings.applyMode();

        settings.backgroundRes = this.settings.prefs.getInt("BackInt", R.drawable.back_theme);
        // Runs after backgroundRes is updated, so it uses the new value.
        SR22.applyBackground(settings);
    }
}
