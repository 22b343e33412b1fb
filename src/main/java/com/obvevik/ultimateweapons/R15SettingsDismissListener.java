/*
 * When the settings dialog closes, rereads the flags from prefs, refills the ammo if ammoMode is
 * set, and then reapplies the speed mode and the background. Every flag defaults to false except
 * smokebool, which defaults to true.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class R15SettingsDismissListener implements DialogInterface.OnDismissListener {
	private R15 owner;

	R15SettingsDismissListener(R15 owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		owner.unlimitedEnabled = owner.prefs.getBoolean("unlimited", false);
		owner.slowMode = owner.prefs.getBoolean("slow", false);
		owner.ammoMode = owner.prefs.getBoolean("ammo", false);
		owner.vibrateEnabled = owner.prefs.getBoolean("vibrate", false);
		owner.shakeEnabled = owner.prefs.getBoolean("shake", false);
		owner.smokeEnabled = owner.prefs.getBoolean("smokebool", true);

		if (owner.ammoMode) {
			// Animations are cleared only when ammo was spent; hiding the hint, resetting the ids
			// and refilling happen whenever ammoMode is on.
			if (owner.ammoCount != owner.columnCount) {
			while (owner.spawnIdStart != owner.idBase) {
				for (int i = 0; i < owner.spawnIdStart; i++) {
					((ImageView) owner.findViewById(owner.loadIdStart)).clearAnimation();
				}
				owner.spawnIdStart++;
				owner.loadIdStart++;
			}
			}
			owner.hintImage.setVisibility(View.INVISIBLE);	
			owner.spawnIdStart = 1000;
			owner.loadIdStart = 1000;
			owner.ammoCount = owner.columnCount;
		}
		
		owner.applySpeedMode();
		
		// BackInt holds a drawable id and falls back to gold_leaf; it has to be stored before
		// applyBackground runs.
		owner.backgroundRes = owner.prefs.getInt("BackInt", R.drawable.gold_leaf);

		owner.applyBackground();
}
}
