/*
 * Resets SigS after an animation ends, but only while fireButton is not clickable; the reset makes
 * it clickable, so later end callbacks do nothing until something disables it again. The reset
 * bumps adState, clears animations by view id, restores the ids and remainingTaps, re-enables both
 * buttons and hides tapTarget.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class SigSAnimationEndResetListener implements Animation.AnimationListener {
    private SigS weapon;

    SigSAnimationEndResetListener(SigS weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!weapon.fireButton.isClickable()) {
            weapon.adState++;
            int loopIndex;
            // The loop runs until firstIconId reaches baseLayoutId; each pass clears view
            // firstBubbleId firstIconId times and moves both ids up by one.
            while (weapon.firstIconId != weapon.baseLayoutId) {
                for (loopIndex = 0; loopIndex < weapon.firstIconId; loopIndex++) {
                    ((ImageView) weapon.findViewById(weapon.firstBubbleId)).clearAnimation();
                }
                weapon.firstIconId++;
                weapon.firstBubbleId++;
            }
            // The ids go back to 1000 and remainingTaps to columns before the buttons become
            // clickable.
            weapon.firstIconId = 1000;
            weapon.firstBubbleId = 1000;
            weapon.remainingTaps = weapon.columns;
            weapon.fireButton.setClickable(true);
            weapon.mainButton.setClickable(true);
            weapon.tapTarget.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
