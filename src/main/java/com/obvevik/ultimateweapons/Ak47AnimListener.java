/*
 * Animation callbacks that flip two flags on the Ak47 activity: active becomes true when the
 * animation starts, and mirrored becomes true when it ends.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class Ak47AnimListener implements Animation.AnimationListener {

	private Ak47 activity;
	
	Ak47AnimListener (Ak47 parent) {
		activity = parent;
	}
	
	@Override
	public final void onAnimationEnd(Animation anim) {
		activity.mirrored = true;		
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {}

	@Override
	public final void onAnimationStart(Animation anim) {
		activity.active = true;		
	}

	
}
