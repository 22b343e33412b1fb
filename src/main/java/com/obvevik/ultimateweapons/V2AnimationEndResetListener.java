/*
 * Resets WeaponVariantTwo after an animation ends, but only while pullButton is not clickable; the
 * reset makes it clickable, so repeated end callbacks do nothing. It clears animations by view id,
 * restores the ids and ammoCount to rowSize, re-enables both buttons and hides reloadButton.
 */
package com.obvevik.ultimateweapons;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class V2AnimationEndResetListener implements Animation.AnimationListener {
    private WeaponVariantTwo weapon;

    V2AnimationEndResetListener(WeaponVariantTwo weapon) {
        this.weapon = weapon;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!this.weapon.pullButton.isClickable()) {
            // adState is incremented only when the reset actually runs.
            this.weapon.adState++;
            int loopIndex;
            // The loop runs until idSlotAlt reaches idStart; each pass clears view idSlotBase
            // idSlotAlt times and moves both ids up by one, so idSlotAlt two below idStart gives
            // two passes.
            while (this.weapon.idSlotAlt != this.weapon.idStart) {
                for (loopIndex = 0; loopIndex < this.weapon.idSlotAlt; loopIndex++) {
                    ((ImageView) this.weapon.findViewById(this.weapon.idSlotBase)).clearAnimation();
                }
                this.weapon.idSlotAlt++;
                this.weapon.idSlotBase++;
            }
            // The ids go back to 1000 before the buttons are re-enabled.
            this.weapon.idSlotAlt = 1000;
            this.weapon.idSlotBase = 1000;
            this.weapon.ammoCount = this.weapon.rowSize;
            this.weapon.pullButton.setClickable(true);
            this.weapon.triggerButton.setClickable(true);
            this.weapon.reloadButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
