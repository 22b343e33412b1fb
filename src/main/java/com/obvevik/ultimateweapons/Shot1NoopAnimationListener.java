/*
 * Every callback is empty, and the Shot1 argument is accepted but never stored.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

//Do nothing listener
final class Shot1NoopAnimationListener implements Animation.AnimationListener {
	
	/**
	 * The owner parameter is ignored, so constructing this listener changes no state.
	 */
	Shot1NoopAnimationListener(Shot1 owner) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {	
	}

}
