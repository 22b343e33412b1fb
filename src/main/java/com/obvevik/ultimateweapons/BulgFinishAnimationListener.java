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
			
			// Walks fireMode and the view id up to fireModeEnd, clearing the view's animation
			// fireMode times per step; it never ends if fireMode starts above fireModeEnd.
			while(this.bulg.fireMode != this.bulg.fireModeEnd)
			{
				for(int i=0;i<this.bulg.fireMode;i++){
					((ImageView)this.bulg.findViewById(this.bulg.spareCounterI)).clearAnimation();
				}
				
				this.bulg.fireMode +=1;
				this.bulg.spareCounterI +=1;
			}
			
			// 1000 is the resting value for both counters before the next run.
			this.bulg.fireMode = 1000;
			this.bulg.spareCounterI = 1000;
			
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
