/*
 * Listens to an animation on an SR22. On start it plays the hit sound and keeps the stream id in
 * pendingSoundId, makes the fire button unclickable and, unless ammoCount is 0, shows the
 * reloading tile. On end it shows that tile and runs slideIn on the reload button.
 */
package com.obvevik.ultimateweapons;

import android.view.animation.Animation;

final class FireAnimListener
		implements
		Animation.AnimationListener {
private SR22 owner;

FireAnimListener(SR22 owner) {
	this.owner = owner;
}

public final void onAnimationEnd( Animation animation ) {
	owner.reloadButton.setImageDrawable( owner.getResources().getDrawable( R.drawable.tile_reloading ) );
	owner.reloadButton.startAnimation( owner.slideIn );
}

public final void onAnimationRepeat( Animation animation ) {}

public final void onAnimationStart( Animation animation ) {
	owner.pendingSoundId =
			owner.hitSoundPool.play( owner.hitSoundId, 1.0f, 1.0f, 0, 0, 1.0f );

	owner.fireButton.setClickable( false );
	if( owner.ammoCount != 0 ) {
		owner.reloadButton.setImageDrawable( owner.getResources().getDrawable( R.drawable.tile_reloading ) );
		
	}
}
}
