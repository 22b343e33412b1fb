/*
 * Hides the BulgAk's flashView when run; INVISIBLE keeps its place in the layout.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class BulgHideRunnable implements Runnable{
	private BulgAk bulg;

	BulgHideRunnable (BulgAk bulg) {
		this.bulg = bulg;
	}
	@Override
	public final void run() {
		this.bulg.flashView.setVisibility(View.INVISIBLE);
	}
}
