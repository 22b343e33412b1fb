package com.obvevik.ultimateweapons;

/**
 * Follow-up for a full count: a short cue animation, then followUpDone is set.
 */
final class SigSShotFollowUp implements Runnable {
    private SigSShotRunnable previous;
    private final int delay;

    SigSShotFollowUp(SigSShotRunnable previous, int delay) {
        this.previous = previous;
        this.delay = delay;
    }

    @Override
    public final void run() {
        // A quarter of delay, rounded down: 202 gives 50.
        SigS.startShakeBack(previous.previous.weapon, previous.previous.weapon.cueView, delay / 4);
        previous.previous.weapon.followUpDone = true;
    }
}
