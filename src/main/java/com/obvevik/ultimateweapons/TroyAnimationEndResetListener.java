/*
 * Resets Troy after an animation ends, but only while fireButton is not clickable; the reset makes
 * it clickable, so repeated end callbacks do nothing. It bumps roundState, clears animations by
 * view id, restores the ids and ammoCount, re-enables both buttons and hides reloadIndicator.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class TroyAnimationEndResetListener implements Animation.AnimationListener {
    private Troy weapon;

    TroyAnimationEndResetListener(Troy weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!weapon.fireButton.isClickable()) {
            weapon.roundState++;
            int loopIndex;
            // The loop runs until rowIdStart reaches idBase; each pass clears view tileIdStart
            // rowIdStart times, then moves both ids up by one.
            while (weapon.rowIdStart != weapon.idBase) {
                for (loopIndex = 0; loopIndex < weapon.rowIdStart; loopIndex++) {
                    ((ImageView) weapon.findViewById(weapon.tileIdStart)).clearAnimation();
                }
                weapon.rowIdStart++;
                weapon.tileIdStart++;
            }
            // The ids go back to 1000 and ammoCount to tilesPerRow before the buttons are
            // re-enabled.
            weapon.rowIdStart = 1000;
            weapon.tileIdStart = 1000;
            weapon.ammoCount = weapon.tilesPerRow;
            weapon.fireButton.setClickable(true);
            weapon.triggerButton.setClickable(true);
            weapon.reloadIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
