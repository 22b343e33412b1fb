/*
 * When the settings dialog closes, this rereads the boolean options from shared preferences into
 * BulgAk. With ammo mode on, it clears shell animations by walking view ids, hides the reload
 * indicator, resets both id counters to 1000 and refills ammoCount to columnCount. Speed settings
 * and the background are applied last, so they see the new values.
 */
package com.obvevik.ultimateweapons;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

final class BulgAkPrefsDismissListener implements DialogInterface.OnDismissListener {

	private BulgAk activity;	
	BulgAkPrefsDismissListener(BulgAk parent) {
		this.activity = parent;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

		activity.unlimitedEnabled = activity.prefs.getBoolean("unlimited", false);
		
		activity.slowMode = activity.prefs.getBoolean("slow", false);
		activity.ammoMode = activity.prefs.getBoolean("ammo", false);
		
		activity.vibrateEnabled = activity.prefs.getBoolean("vibrate", false);
		activity.shakeEnabled = activity.prefs.getBoolean("shake", false);
		// smokebool defaults to true, while every other flag here defaults to false.
		activity.smokeEnabled = activity.prefs.getBoolean("smokebool", true);
		
		// With the ammo option on, clear the shell animations and refill the magazine
		if (activity.ammoMode) {
			// A full magazine skips the id walk.
			if (activity.ammoCount != activity.columnCount) {
				
				// Clears animations by id until idCounter reaches bulletIdEnd; it ends only
				// if idCounter starts at or below bulletIdEnd.
				while (activity.idCounter != activity.bulletIdEnd) {
					
			    	// Clears the same bulletId view idCounter times; only the outer loop moves
			    	// bulletId on.
			    	for (int z = 0; z < activity.idCounter; z++) {
			    		
			    		ImageView disappearingChild = (ImageView) (activity.findViewById(activity.bulletId));
						disappearingChild.clearAnimation();
					}
			    	
			    	activity.idCounter++;
			    	activity.bulletId++;	    	
			    }
			}
			
			activity.reloadIndicator.setVisibility(View.INVISIBLE);
			activity.idCounter = 1000;
			activity.bulletId = 1000;
		    activity.ammoCount = activity.columnCount;
		}
		
		boolean slow = activity.slowMode;
		activity.applySpeedSettings();		
				
		activity.backgroundRes = activity.prefs.getInt("BackInt", R.drawable.back_theme);
		activity.applyBackground();		
	}

}
