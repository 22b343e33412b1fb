/*
 * Listens to an animation on an SR22 and acts only when it ends. It plays the reload sound, calls
 * slideTile on the shell view, clears isPaused, hides the reload indicator and shows the loaded
 * tile. It then refills ammoCount to tilesPerRow and clears animations on the game layout.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;

final class ReloadEndListener
		implements
		Animation.AnimationListener {
private SR22 owner;

ReloadEndListener(SR22 owner) {
	this.owner = owner;
}

public final void onAnimationEnd( Animation animation ) {
	owner.reloadStreamId =
			owner.reloadSoundPool.play( owner.reloadSoundId, 1.0f, 1.0f, 0, 0, 1.0f );

	// dropDelay << 2 is four times dropDelay; for example, 100 ms gives 400.
	owner.slideTile( owner.shellView, owner.dropDelay << 2 );
	owner.isPaused = false;
	owner.reloadIndicator.setVisibility( View.INVISIBLE );
	owner.reloadButton.setImageDrawable( owner.getResources().getDrawable( R.drawable.tile_loaded ) );
	owner.ammoCount = owner.tilesPerRow;
	owner.gameLayout.clearAnimation();
	owner.gameLayout.clearDisappearingChildren();
}

public final void onAnimationRepeat( Animation animation ) {}

public final void onAnimationStart( Animation animation ) {}
}
