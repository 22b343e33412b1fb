/*
 * Rereads six flags from prefs when the dialog closes and refills remainingTaps to columns if
 * ammoMode is set. It then reapplies the mode settings and the background. smokebool defaults to
 * true; the other flags default to false.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

// onDismiss
final class SigSSettingsDismissListener implements
		DialogInterface.OnDismissListener {
	private SigS owner;

	SigSSettingsDismissListener(SigS owner) {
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
			// Only the clearing depends on taps having been used; the rest of the refill runs
			// whenever ammoMode is on.
			if (owner.remainingTaps != owner.columns) {
			// firstIconId and firstBubbleId step together until firstIconId equals baseLayoutId;
			// both are then reset to 1000.
			while (owner.firstIconId != owner.baseLayoutId) {
				for (int i = 0; i < owner.firstIconId; i++) {
					((ImageView) owner.findViewById(owner.firstBubbleId)).clearAnimation();
				}
				owner.firstIconId++;
				owner.firstBubbleId++;
			}
			}
			owner.tapTarget.setVisibility(View.INVISIBLE);
			owner.firstIconId = 1000;
			owner.firstBubbleId = 1000;
			owner.remainingTaps = owner.columns;
		}
		
		owner.applyModeSettings();
		
		owner.backgroundRes = owner.prefs.getInt("BackInt", R.drawable.gold_leaf);

		SigS.applyBackground(owner);
}
	}
