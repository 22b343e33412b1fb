/*
 * At the end of an animation, if fireButton is not clickable, counts the event in adState and
 * clears animations on views looked up by id. It then restores ammoCount to columnCount,
 * re-enables both buttons and hides the hint.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class R15ClickableEndListener implements Animation.AnimationListener {
	private R15 owner;

	R15ClickableEndListener(R15 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!owner.fireButton.isClickable()) {
			owner.adState++;
			// spawnIdStart and loadIdStart advance together until spawnIdStart equals idBase; both
			// are then reset to 1000.
			while (owner.spawnIdStart != owner.idBase) {
				for (int i = 0; i < owner.spawnIdStart; i++) {
					((ImageView) owner.findViewById(owner.loadIdStart)).clearAnimation();
				}
				owner.spawnIdStart++;
				owner.loadIdStart++;
			}
			owner.spawnIdStart = 1000;
			owner.loadIdStart = 1000;
			owner.ammoCount = owner.columnCount;
			owner.fireButton.setClickable(true);
			owner.triggerButton.setClickable(true);
			owner.hintImage.setVisibility(View.INVISIBLE);					
		}
	}
}
