/*
 * First step of a timed shot chain: fires one shot through the controller's owner, then posts
 * FireRepeatStage2 on the fire button to run after dropDelay milliseconds.
 */
package com.obvevik.ultimateweapons;

final class FireRepeatTask implements Runnable {
    final SR22DelayChainRunnable controller;

    FireRepeatTask(SR22DelayChainRunnable controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.owner.fireShot();
        controller.owner.fireButton.postDelayed(new FireRepeatStage2(this), controller.owner.dropDelay);
    }
}
