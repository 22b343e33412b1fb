package com.obvevik.ultimateweapons;

import android.os.Build;

final class BulgRepeatRunnable implements Runnable {
	private final int delay;

	final BulgDelayedStartListener parent;
	BulgRepeatRunnable(BulgDelayedStartListener bulgDelayedStartListener, int delay) {
		this.parent = bulgDelayedStartListener;
		this.delay = delay;
	}

	/**
	 * A partly spent magazine gets a kick now; a full one waits a delay and then sets ready.
	 */
	@Override
	public final void run() {
		if(this.parent.bulg.ammoCount != this.parent.bulg.columnCount ){
			// spawn smoke
			if(Build.VERSION.SDK_INT != 15){
				this.parent.bulg.spawnSmoke();
			}
			// Kick length is delay plus a third of triggerDelay, e.g. 300 + 90/3 = 330 ms.
			this.parent.bulg.animateReturn(this.parent.bulg.muzzleView, this.delay + this.parent.bulg.triggerDelay/3);
		}
		else{
			this.parent.bulg.gunView.postDelayed(new BulgDelayedRunnable(this, this.delay), this.delay);
			
		}
		
		// Runs in addition to the branch above, so both can kick in one pass.
		if(this.parent.bulg.ammoMode){
			if(Build.VERSION.SDK_INT != 15){
				this.parent.bulg.spawnSmoke();
			}
			this.parent.bulg.animateReturn(this.parent.bulg.muzzleView, this.delay);
		}
	}

}
