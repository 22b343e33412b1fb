/*
 * Chains swings on one view: at start it clears useLeftSwing, and at end it starts rightSwingSet
 * on the same view and marks the gun busy.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class BulgAkViewAnimListener implements Animation.AnimationListener {
	
	private BulgAk activity;
	private final View view;

	BulgAkViewAnimListener(BulgAk parent, View view) {
		activity = parent;
		this.view = view;		
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(activity.rightSwingSet);
		activity.gunBusy  = true;
	}

	@Override public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		activity.useLeftSwing = false;	
	}	
}
