/*
 * Runnable that RepeatFireTask posts after a delay: it slides the SR22 shell view out using a
 * quarter of delayMs, then sets that SR22's isPaused flag.
 */
package com.obvevik.ultimateweapons;

final class FinalShotTask
		implements
		Runnable {
private RepeatFireTask parent;
private final int      delayMs;

FinalShotTask( RepeatFireTask parent, int delayMs ) {
	this.parent = parent;
	this.delayMs = delayMs;
}

public final void run() {
	SR22.slideOutTile( parent.parent.owner, parent.parent.owner.shellView, delayMs / 4 );
	parent.parent.owner.isPaused = true;
}
}
