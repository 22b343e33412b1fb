/*
 * Posted task that hides the Ak47 flash view; INVISIBLE keeps its space in the layout.
 */
package com.obvevik.ultimateweapons;

import android.view.View;

final class Ak47HideRunnable implements Runnable {
	
	private Ak47 activity;	
	
	Ak47HideRunnable(Ak47 parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.flashView.setVisibility(View.INVISIBLE);		
	}

}
