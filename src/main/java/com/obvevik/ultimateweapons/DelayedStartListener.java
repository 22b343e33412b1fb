/*
 * Animation listener that, when the animation starts, schedules an AnimationTickRunnable holding
 * this listener so the tick can reach owner; when it ends, it clears owner's trackingEnabled.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class DelayedStartListener implements AnimationListener {
	
	private final int delayMs;
	
	Core15 owner;
	
	DelayedStartListener(Core15 owner, int delayMs) {
		this.owner = owner;
		this.delayMs = delayMs;
	}

	@Override
	public final void onAnimationEnd(Animation animation) { 
		owner.trackingEnabled = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// Delay is half of delayMs by integer division, so 45 gives 22 ms.
		owner.indicatorView.postDelayed(new AnimationTickRunnable(this,delayMs), delayMs / 2);
	} 
}
