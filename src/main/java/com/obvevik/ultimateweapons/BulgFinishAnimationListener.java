package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class BulgFinishAnimationListener implements Animation.AnimationListener {
	private BulgAk bulg;

	BulgFinishAnimationListener(BulgAk wpn) {
		bulg = wpn;
	}

	/**
	 * Runs only while the pull button is unclickable; it also re-enables both buttons so a second
	 * end does nothing.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		if( !this.bulg.pullButtonView.isClickable()){
			this.bulg.reloadState++;
			
			// Walks idCounter and the view id up to bulletIdEnd, clearing the view's animation
			// idCounter times per step; it never ends if idCounter starts above bulletIdEnd.
			while(this.bulg.idCounter != this.bulg.bulletIdEnd)
			{
				for(int i=0;i<this.bulg.idCounter;i++){
					((ImageView)this.bulg.findViewById(this.bulg.bulletId)).clearAnimation();
				}
				
				this.bulg.idCounter +=1;
				this.bulg.bulletId +=1;
			}
			
			// 1000 is the resting value for both counters before the next run.
			this.bulg.idCounter = 1000;
			this.bulg.bulletId = 1000;
			
			this.bulg.ammoCount = this.bulg.columnCount;
			this.bulg.pullButtonView.setClickable(true);
			this.bulg.fireButton.setClickable(true);
			this.bulg.reloadIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
