/*
 * For five screens, empties the magazine, then taps Back and the reload hint through the window at
 * their laid-out centres. Back must finish the screen and the hint tap must refill it. check runs
 * this whole sequence for one screen and names the screen in every failure message; each screen
 * passes its own view ids, ammo field and magazine size.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** With the magazine empty, Back and the reload hint each take a touch at their own place on screen. */
@RunWith(RobolectricTestRunner.class)
public class BackAndReloadHintTest {

	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	private static void idle(long ms) {
		for (long t = 0; t < ms; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	// a tap through the window at the centre of the view as laid out
	private static void tapAt(Activity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// These are the window coordinates of the view's centre; dispatching to the decor view
		// lets hit-testing pick whichever view lies on top there.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View decor = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A click is posted on release rather than run at once, so the clock must move for it to
		// land.
		idle(20);
	}

	private static void check(Class<? extends Activity> screen, int trigger, int back, int hint, String ammo,
			int full) {
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
		idle(20); // the first frame attaches the window
		Activity activity = controller.windowFocusChanged(true).get();
		// Waits past the start-up period before the trigger is used.
		idle(600);
		View triggerView = activity.findViewById(trigger);
		touch(triggerView, MotionEvent.ACTION_DOWN);
		// The long hold drains screens that keep firing while held; the extra presses, as many as
		// the magazine holds, drain those that fire once a press.
		idle(3000);
		touch(triggerView, MotionEvent.ACTION_UP);
		for (int i = 0; i < full; i++) {
			touch(triggerView, MotionEvent.ACTION_DOWN);
			touch(triggerView, MotionEvent.ACTION_UP);
		}
		idle(500);
		assertEquals(screen.getSimpleName(), 0, (int) ReflectionHelpers.getField(activity, ammo));

		tapAt(activity, back);
		assertTrue(screen.getSimpleName() + " back", activity.isFinishing());
		// finish only marks the activity as finishing and the controller never destroys it, so the
		// same screen still takes the hint tap; 3500 ms covers the reload.
		tapAt(activity, hint);
		idle(3500);
		assertEquals(screen.getSimpleName() + " reload", full, (int) ReflectionHelpers.getField(activity, ammo));
	}

	@Test
	public void emptyMagazineBackAndReloadHintEachTakeTheirOwnTouch() {
		check(Core15.class, R.id.triggerButton, R.id.back, R.id.reloadCenter, "ammoRemaining", 30);
		check(R15.class, R.id.gameplay_trigger, R.id.gameplay_reload, R.id.gunHint, "ammoCount", 10);
		check(Ak47.class, R.id.bullet2, R.id.backButton, R.id.hud, "ammoCount", 30);
		check(WeaponVariantTwo.class, R.id.buttontwo, R.id.backButton, R.id.reloadbutton, "ammoCount", 30);
		check(Shot1.class, R.id.fireButton, R.id.backShotButton, R.id.reloadOver, "ammo", 5);
	}
}
