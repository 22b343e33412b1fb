/*
 * Hides owner.muzzleFlash when run; INVISIBLE keeps the view's layout space.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class Shot1HideViewRunnable implements Runnable {
	private Shot1 owner;

	Shot1HideViewRunnable(Shot1 owner) {
		this.owner = owner;
	}	
	@Override
	public final void run() {
		owner.muzzleFlash.setVisibility(View.INVISIBLE);
	}		
}
