/*
 * Reloads when an animation ends while reloadButton is unclickable: bumps adState and clears
 * animations on views looked up by id. It then restores ammoCount to tilesPerRow, re-enables both
 * buttons and hides the reload indicator.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

// onAnimationEnd
final class SR22ResetAnimationListener implements Animation.AnimationListener {
	private SR22 owner;

	SR22ResetAnimationListener(SR22 owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Once reloadButton is clickable again, later end callbacks do nothing.
		if (!owner.reloadButton.isClickable()) {

			owner.adState++;
			
			// spareId and firstTileId step together until spareId equals bulletLimit; both are
			// then reset to 1000.
			while (owner.spareId != owner.bulletLimit) {
				for (int i = 0; i < owner.spareId; i++) {
					((ImageView) owner.findViewById(owner.firstTileId)).clearAnimation();
				}
				owner.spareId++;
				owner.firstTileId++;

			}	

			owner.spareId = 1000;
			owner.firstTileId = 1000;
			owner.ammoCount = owner.tilesPerRow;
			owner.reloadButton.setClickable(true);
			owner.fireButton.setClickable(true);
			owner.reloadIndicator.setVisibility(View.INVISIBLE);													
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}	
}
