/*
 * On dialog dismiss, rereads unlimited, slow, ammo, vibrate, shake and smokebool from prefs. It
 * refills the magazine when ammoMode is set, then reapplies the difficulty and the background.
 * Only smokebool defaults to true.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class Shot1SettingsDismissListener implements
		DialogInterface.OnDismissListener {
	private Shot1 owner;

	Shot1SettingsDismissListener(Shot1 owner) {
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

		// With ammoMode set, the magazine refills as soon as the dialog closes.
		if (owner.ammoMode) {
			// The clearing runs only if ammo was spent; hiding the indicator, resetting both ids
			// to 1000 and refilling happen whenever ammoMode is on.
			if(owner.ammo != owner.magazineSize)
			{
			// viewIdCounter and bulletViewId advance in step until the counter equals viewIdLimit.
			while (owner.viewIdCounter != owner.viewIdLimit) {
				for (int i = 0; i < owner.viewIdCounter; i++) {
					((ImageView) owner.findViewById(owner.bulletViewId)).clearAnimation();
				}
				owner.viewIdCounter++;
				owner.bulletViewId++;
			}
			}
			owner.reloadIndicator.setVisibility(View.INVISIBLE);
			owner.viewIdCounter = 1000;
			owner.bulletViewId = 1000;
			owner.ammo = owner.magazineSize;
		}
		
		owner.applyDifficulty();
		
		// BackInt stores a drawable id with gold_leaf as the fallback, and it must be set before
		// applyBackground reads it.
		owner.backgroundResId = owner.prefs.getInt("BackInt", R.drawable.gold_leaf);

		owner.applyBackground();
}
	}
