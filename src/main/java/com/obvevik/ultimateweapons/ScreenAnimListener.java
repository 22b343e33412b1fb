/*
 * WeaponVariantTwo animation callbacks: isHidden becomes true when the animation starts and
 * leftSwingActive becomes true when it ends; this class never clears either flag.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class ScreenAnimListener implements Animation.AnimationListener  {
 
	private WeaponVariantTwo screen;
	
	ScreenAnimListener (WeaponVariantTwo parent) {
		screen = parent;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		screen.leftSwingActive = true;		
	}

	@Override public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		screen.isHidden = true; 		
	}
}
