/*
 * Last step of the chain AnimationTickRunnable posts: replays the owner's muzzle return slide over
 * a quarter of delayMs, then sets ready.
 */
package com.obvevik.ultimateweapons;

import android.util.Log;

final class FinishRunnable implements Runnable {

	private final int delayMs;
	
	private AnimationTickRunnable parent;
	
	FinishRunnable(AnimationTickRunnable parent, int delayMs) {
		this.parent = parent;
		this.delayMs = delayMs;
	}
	
	@Override
	public final void run() {
		Log.d("2", "ovde");
		parent.listener.owner.playReturn(parent.listener.owner.muzzleView, delayMs/4);
		parent.listener.owner.ready = true;
	}
}
