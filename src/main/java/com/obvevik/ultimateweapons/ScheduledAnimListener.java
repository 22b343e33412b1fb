/*
 * On animation start, posts a RepeatFireTask on the muzzle view after half of delayMs; on end,
 * clears the owner's isStarted flag. The owner field is package-visible so that RepeatFireTask can
 * reach the SR22 through it.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class ScheduledAnimListener
		implements
		Animation.AnimationListener {
private final int delayMs;
SR22              owner;

ScheduledAnimListener( SR22 owner, int delayMs ) {
	this.owner = owner;
	this.delayMs = delayMs;
}

public final void onAnimationEnd( Animation animation ) {
	owner.isStarted = false;
}

public final void onAnimationRepeat( Animation animation ) {}

public final void onAnimationStart( Animation animation ) {
	this.owner.muzzleView.postDelayed( new RepeatFireTask( this, delayMs ), delayMs / 2 );
}
}
