/*
 * Runs once each time the listener's animation starts and branches on its owner's state: while
 * ammoRemaining differs from gridColumns it replays the return slide on muzzleView, otherwise it
 * posts FinishRunnable on gunView; ammoMode adds a second return slide.
 */
package com.obvevik.ultimateweapons;

import android.os.Build;
import android.util.Log;

final class AnimationTickRunnable implements Runnable {

	final DelayedStartListener listener;
	
	private final int delayMs;
	
	AnimationTickRunnable(DelayedStartListener listener, int delayMs) {
		this.listener = listener;
		this.delayMs = delayMs;
	}
	
	@Override
	public final void run() {
		
		if (listener.owner.ammoRemaining != listener.owner.gridColumns) {
			if (Build.VERSION.SDK_INT != 15)
			listener.owner.spawnBubble();
			Log.d("1", "ovde");
			listener.owner.playReturn(listener.owner.muzzleView, delayMs + listener.owner.pressDelay / 3);
		} else {
		listener.owner.gunView.postDelayed(new FinishRunnable(this, delayMs), delayMs);
		}
		
		if (listener.owner.ammoMode) {
			if (Build.VERSION.SDK_INT != 15)
			listener.owner.spawnBubble();
			Log.d("3", "ovde");
			listener.owner.playReturn(listener.owner.muzzleView, delayMs);
			} 
	}	
}
