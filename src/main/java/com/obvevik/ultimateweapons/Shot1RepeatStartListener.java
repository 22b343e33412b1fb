package com.obvevik.ultimateweapons;

import android.os.Build;
import android.view.animation.Animation;

/**
 * On start, spawns smoke and slides the muzzle view back when a shot was taken or ammoMode is on.
 */
final class Shot1RepeatStartListener implements Animation.AnimationListener {
	
	private Shot1 owner;
	private final int delay;

	Shot1RepeatStartListener(Shot1 owner, int delay) {
		this.owner = owner;
		this.delay = delay;
	}
	
	@Override
	public final void onAnimationStart(Animation animation){
		
		// A full magazine means nothing was fired, so no effect runs.
		if(owner.ammo != owner.magazineSize){
			
		// Smoke is spawned only on API levels above 15.
		if (Build.VERSION.SDK_INT > 15)
			owner.spawnSmoke();
			
		// Example: delay 100 and recoilDurationMs 300 give a return of 200 ms.
		owner.playReturn(owner.muzzleView, delay + owner.recoilDurationMs/3);	
		}
		

		// ammoMode keeps the magazine full; this runs only when the block above did not, so a
		// shot gets the effect once.
		if (owner.ammoMode && owner.ammo == owner.magazineSize) {
			if (Build.VERSION.SDK_INT > 15)
			owner.spawnSmoke();	
			
			owner.playReturn(owner.muzzleView, delay + owner.recoilDurationMs/3);				
		}
				
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	@Override
	public final void onAnimationEnd(Animation animation) { owner.lowAmmoFlag = false;}

}
