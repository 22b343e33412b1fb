/*
 * Self-reposting loop: each run calls tryFire when ammo remains and modeIndex is 1, then reposts
 * itself on pressHandler after fireDelay, whether or not it fired.
 */
package com.obvevik.ultimateweapons;

final class RepeatingTask implements Runnable {
private Ak47 owner;
RepeatingTask(Ak47 owner) {
	this.owner = owner;
}

public final void run() {
	if (owner.ammoCount != 0 && owner.modeIndex == 1) {
		owner.tryFire();
	}

	owner.pressHandler.postDelayed(this, owner.fireDelay);
}
}
