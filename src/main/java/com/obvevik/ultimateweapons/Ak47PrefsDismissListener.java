package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

/**
 * Rereads every option when the settings dialog closes and applies the new values to the Ak47
 * screen.
 */
final class Ak47PrefsDismissListener implements DialogInterface.OnDismissListener {

	private Ak47 activity;
	
	Ak47PrefsDismissListener(Ak47 parent) {
		this.activity = parent;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		activity.unlimitedEnabled = activity.prefs.getBoolean("unlimited", false);
		
		activity.slowMode = activity.prefs.getBoolean("slow", false);
		activity.ammoMode = activity.prefs.getBoolean("ammo", false);
		
		activity.vibrateEnabled = activity.prefs.getBoolean("vibrate", false);
		activity.shakeEnabled = activity.prefs.getBoolean("shake", false);
		activity.smokeEnabled = activity.prefs.getBoolean("smokebool", true);
		
		// With the ammo option on, clear the shell animations and refill the magazine
		if (activity.ammoMode) {
			// Only a partly spent magazine has shell animations to clear.
			if (activity.ammoCount != activity.bulletsPerRow) {
				
				// Walks shell view ids upward until the base reaches shellIdLimit, clearing
				// animations. This ends only if shellIdBase starts at or below shellIdLimit.
				while (activity.shellIdBase != activity.shellIdLimit) {
					
			    	for (int z = 0; z < activity.shellIdBase; z++) {
			    		
			    		// Throws if no view has this id.
			    		ImageView disappearingChild = (ImageView) (activity.findViewById(activity.idOffset));
						disappearingChild.clearAnimation();
					}
			    	
			    	activity.shellIdBase++;
			    	activity.idOffset++;	    	
			    }
			}
			
			activity.hudView.setVisibility(View.INVISIBLE);
			// Shell view ids start counting from 1000 again.
			activity.shellIdBase = 1000;
		    activity.idOffset = 1000;
		    activity.ammoCount = activity.bulletsPerRow;
		}
		
		activity.applySpeedSettings();
				
		// The stored background id falls back to a fixed resource id when the key is absent.
		activity.backgroundRes = activity.prefs.getInt("BackInt", R.drawable.back_theme);
		activity.applyBackground();		
	}

}
