package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

/**
 * On end, if the reload text view is unclickable, clears the bullet animations for ids 1000 up to
 * bulletIdEnd, refills ammo and re-enables both buttons.
 */
final class ResetAnimationListener implements AnimationListener {

		private Core15 owner;
		
		ResetAnimationListener(Core15 owner) {
			this.owner = owner;
		}
		
		@Override
		public final void onAnimationEnd(Animation animation) {
			if (!owner.reloadTextView.isClickable())
			{
				owner.adState++;
				while (owner.idCounter != owner.bulletIdEnd) {
					for (int i = 0; i < owner.idCounter; i++) {
						ImageView bullet = (ImageView)owner.findViewById(owner.bulletIdBase);
						bullet.clearAnimation();						
					}
					owner.idCounter++;
					owner.bulletIdBase++;
				}
				// Both ids must return to 1000 or the next pass would not stop at bulletIdEnd.
				owner.idCounter = 1000;
				owner.bulletIdBase = 1000;
				owner.ammoRemaining = owner.gridColumns;
				owner.reloadTextView.setClickable(true);
				owner.triggerButton.setClickable(true);
				owner.reloadView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
		
	}
