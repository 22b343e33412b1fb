/*
 * Posted by R15RepeatStartListener. After a shot, it spawns smoke (except when SDK_INT is 15) and
 * slides muzzleView back; with a full magazine it defers the slide to R15DelayedRepeatRunnable,
 * and ammoMode adds one more slide back.
 */
package com.obvevik.ultimateweapons;

import android.os.Build;

final class R15RepeatRunnable implements Runnable {
	final R15RepeatStartListener parent;
	private final int delay;

	R15RepeatRunnable(R15RepeatStartListener parent, int delay) {
		this.parent = parent;
		this.delay = delay;
	}
	@Override
	public final void run() {
		if (parent.owner.ammoCount != parent.owner.columnCount) {
			if (Build.VERSION.SDK_INT != 15)
				parent.owner.spawnSmoke();
			// The duration adds a third of pressDelay to delay: delay 100 and pressDelay 300 give
			// 100 + 100 = 200.
			parent.owner.animateBack(parent.owner.muzzleView, delay + parent.owner.pressDelay/3);
		}
		else
		{
			parent.owner.gunImage.postDelayed(new R15DelayedRepeatRunnable(this, delay),delay);	
		}

		if (parent.owner.ammoMode) {
			if (Build.VERSION.SDK_INT != 15)
				parent.owner.spawnSmoke();
			parent.owner.animateBack(parent.owner.muzzleView, delay);
		}
	}
}
