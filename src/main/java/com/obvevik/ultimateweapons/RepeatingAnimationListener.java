/*
 * Chains Ak47 swing animations on one view: when a swing starts it clears the mirrored flag, and
 * when it ends it starts rightSwing on the same view and sets active.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class RepeatingAnimationListener implements Animation.AnimationListener {
	private final View view;
	private Ak47 weapon;

	RepeatingAnimationListener(Ak47 weapon, View v) {
		super();
		this.weapon = weapon;
		view = v;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.startAnimation(weapon.rightSwing);
		weapon.active = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		weapon.mirrored = false;
	}
}
