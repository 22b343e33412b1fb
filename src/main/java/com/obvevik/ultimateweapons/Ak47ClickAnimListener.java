/*
 * When the watched animation ends with the reload button unclickable, this increments adState and
 * clears shell animations by view id. It then resets both id counters to 1000, refills ammoCount
 * to bulletsPerRow, makes reload and fire clickable again and hides the HUD.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class Ak47ClickAnimListener implements Animation.AnimationListener {

	private Ak47 activity;
	
	Ak47ClickAnimListener (Ak47 parent) {
		activity = parent;
	}
	
	@Override
	public final void onAnimationEnd(Animation anim) {
		
		// The reset runs only while reloading is blocked; with a clickable reload button the
		// animation end does nothing.
		if (activity.reloadButton.isClickable() == false) {
			activity.adState++;		    		    
		    // Same id walk as in the settings dismiss, and it needs shellIdBase no greater than
		    // shellIdLimit to end.
		    while(activity.shellIdBase != activity.shellIdLimit) {
		    	
		    	// Clears the same idOffset view shellIdBase times; only the outer loop moves
		    	// idOffset on.
		    	for (int z = 0; z < activity.shellIdBase; z++) {
		    		ImageView disappearingChild = (ImageView) (activity.findViewById(activity.idOffset));
					disappearingChild.clearAnimation();
				}
		    	activity.shellIdBase++;
		    	activity.idOffset++;	    	
		    }
		    
		    // Both counters restart at 1000 after the walk.
		    activity.shellIdBase = 1000;
		    activity.idOffset = 1000;
		    activity.ammoCount = activity.bulletsPerRow;			
			activity.reloadButton.setClickable(true);
		    activity.fireTrigger.setClickable(true);
		    activity.hudView.setVisibility(View.INVISIBLE);	     	        
		}						
	}

	@Override public final void onAnimationRepeat(Animation anim) {}
	@Override public final void onAnimationStart(Animation anim) {}

}
