/*
 * Posted task that starts the TranslateAnimation given at construction on the screen's shakeView,
 * so every run reuses that same animation object.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.TranslateAnimation;

final class ScreenSlideRunnable implements Runnable {

	private WeaponVariantTwo screen;	
	private final TranslateAnimation slideAnimation;
	
	ScreenSlideRunnable (WeaponVariantTwo parent, TranslateAnimation anim) {
		
		this.screen = parent;
		this.slideAnimation = anim;
	}

	@Override
	public final void run() {
		
		screen.shakeView.startAnimation(slideAnimation);
	}

}
