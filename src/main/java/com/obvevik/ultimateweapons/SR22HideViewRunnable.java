package com.obvevik.ultimateweapons;

import android.view.View;

// Hides the flash view when run
final class SR22HideViewRunnable implements Runnable {
	/**
	 * Activity that owns flashView.
	 */
	private SR22 owner;

	SR22HideViewRunnable(SR22 owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void run() {
		owner.flashView.setVisibility(View.INVISIBLE);
	}
}
