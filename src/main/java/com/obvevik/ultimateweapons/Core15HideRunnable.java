/*
 * Hides Core15's flashView when run; INVISIBLE keeps its place in the layout.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class Core15HideRunnable implements Runnable {
	private Core15 core;

	Core15HideRunnable(Core15 wpn) {
		core = wpn;
	}

	@Override
	public final void run() {
		core.flashView.setVisibility(View.INVISIBLE);
	}
}
