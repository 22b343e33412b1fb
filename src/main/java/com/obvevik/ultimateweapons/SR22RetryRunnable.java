/*
 * Rebuilds the tiles from ammoCount and bulletBgRes, then makes fireButton clickable again.
 */
package com.obvevik.ultimateweapons;

final class SR22RetryRunnable implements Runnable {
	private SR22 owner;

	SR22RetryRunnable(SR22 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.buildTiles(owner.ammoCount, owner.bulletBgRes);
		owner.fireButton.setClickable(true);
	}
}
