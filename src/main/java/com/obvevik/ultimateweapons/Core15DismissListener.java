/*
 * When the settings dialog closes, copies each preference into Core15's fields. In ammo mode it
 * then refills the magazine: a partly spent one first has its bullet views' animations cleared,
 * and both indexes return to 1000. It ends by reapplying the speed mode and the saved background.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class Core15DismissListener implements DialogInterface.OnDismissListener {
	private Core15 core;

	Core15DismissListener(Core15 wpn) {
		core = wpn;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		core.unlimitedEnabled = core.prefs.getBoolean("unlimited", false);
		core.slowMode = core.prefs.getBoolean("slow", false);
		core.ammoMode = core.prefs.getBoolean("ammo", false);
		core.vibrateEnabled = core.prefs.getBoolean("vibrate", false);
		core.shakeEnabled = core.prefs.getBoolean("shake", false);
		// Smoke defaults to on when unset; the other five flags default to off.
		core.smokeEnabled = core.prefs.getBoolean("smokebool", true);
		if (core.ammoMode) {
			// With a full magazine the walk is skipped and only the reset below runs.
			if (core.ammoRemaining != core.gridColumns) {
				// Loops until idCounter reaches bulletIdEnd, so it must not start above it.
				while (core.idCounter != core.bulletIdEnd) {
					for (int i = 0; i < core.idCounter; i++)
						((ImageView) core.findViewById(core.bulletIdBase)).clearAnimation();
					core.idCounter += 1;// forward indexer
					core.bulletIdBase += 1;
				}
			}
			core.reloadView.setVisibility(View.INVISIBLE);
			core.idCounter = 1000;// reset indexes
			core.bulletIdBase = 1000;
			core.ammoRemaining = core.gridColumns;
		}
		boolean previousSpeed = core.slowMode;
		core.applySpeedMode();
		
		// The background drawable id falls back to tracer1 when nothing is saved.
		core.backDrawable = core.prefs.getInt("BackInt", R.drawable.tracer1);
		Core15.applyBackground(core);
	}
}
