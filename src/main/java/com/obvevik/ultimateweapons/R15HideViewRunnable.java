/*
 * Hides owner.flashView when run; INVISIBLE keeps the view's layout space.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class R15HideViewRunnable implements Runnable {
	private R15 owner;

	R15HideViewRunnable(R15 owner) {
		this.owner = owner;
	}	
	@Override
	public final void run() {
		owner.flashView.setVisibility(View.INVISIBLE);
	}
}
