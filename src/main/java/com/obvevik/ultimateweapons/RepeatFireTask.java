/*
 * Runnable that ScheduledAnimListener posts after half its delay. If ammoCount has not reached
 * tilesPerRow, it spawns smoke (unless SDK_INT is 15) and slides the shell view out; otherwise it
 * posts a FinalShotTask after delayMs. When ammoMode is set, it also repeats the smoke and slide
 * using delayMs alone.
 */
package com.obvevik.ultimateweapons;

import android.os.Build;

final class RepeatFireTask
		implements
		Runnable {
final ScheduledAnimListener parent;
private final int           delayMs;

RepeatFireTask( ScheduledAnimListener parent, int delayMs ) {
	this.parent = parent;
	this.delayMs = delayMs;
}

public final void run() {
	if( parent.owner.ammoCount != parent.owner.tilesPerRow ) {
		if( Build.VERSION.SDK_INT != 15 )
			parent.owner.spawnSmoke();

		// Division binds first: with delayMs 200 and dropDelay 90, the value passed is 200 + 90 /
		// 3 = 230.
		SR22.slideOutTile( parent.owner, parent.owner.shellView, delayMs + parent.owner.dropDelay / 3 );
	}
	else
		parent.owner.targetView.postDelayed( new FinalShotTask( this, delayMs ), delayMs );

	if( parent.owner.ammoMode ) {
		if( Build.VERSION.SDK_INT != 15 )
			parent.owner.spawnSmoke();

		SR22.slideOutTile( parent.owner, parent.owner.shellView, delayMs );
	}
}
}
