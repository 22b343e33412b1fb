/*
 * Checks the Core15 screen under Robolectric. Each test opens a fresh screen, usually waits out
 * its start-up lock, then drives the trigger directly while the main looper moves 1 ms at a time
 * with frames paused. Assertions read ammoRemaining, the hold handler, private sound pools,
 * bullet-icon animations, smoke children and drawables to pin down when and how each action takes
 * effect. The tests cover start-up, the three fire modes, cancel, the smoke cap, screen-size
 * values, mode icons, empty presses, reload, the hidden prompt, settings and Back.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Core15Test {

	// frames come only as the clock moves, so animations keep the screen's timings
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	private static Core15 open() {
		// Runs setup alone, without window focus, unlike the width test.
		return Robolectric.buildActivity(Core15.class,
				new Intent(RuntimeEnvironment.getApplication(), Core15.class)).setup().get();
	}

	private static Core15 started() {
		Core15 core = open();
		// 600 ms puts the screen past its half-second start-up lock.
		idle(600);
		return core;
	}

	// one millisecond at a time, so each frame comes when it is due
	private static void idle(long ms) {
		for (long i = 0; i < ms; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	private static void touch(Core15 core, int action) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
		core.triggerButton.dispatchTouchEvent(event);
		// The event is recycled once dispatched, returning it to the shared pool.
		event.recycle();
	}

	private static void press(Core15 core) {
		touch(core, MotionEvent.ACTION_DOWN);
		touch(core, MotionEvent.ACTION_UP);
	}

	private static void click(Core15 core, int id) {
		core.findViewById(id).performClick();
	}

	private static SoundPool pool(Core15 core, String name) throws Exception {
		Field field = Core15.class.getDeclaredField(name);
		field.setAccessible(true);
		return (SoundPool) field.get(core);
	}

	private static int createdFrom(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void emptyMagazine(Core15 core) {
		// Assumes mode 1: one click selects mode 2, and 30 single presses use every round.
		click(core, R.id.modes);
		for (int i = 0; i < 30; i++) {
			press(core);
		}
	}

	@Test
	public void startBuildsMagazineAndEnablesTriggerAfterHalfSecond() {
		Core15 core = open();
		assertFalse(core.triggerButton.isClickable());
		assertNull(core.findViewById(1000));
		assertEquals(R.drawable.wood,
				shadowOf(core.findViewById(R.id.MainLayout).getBackground()).getCreatedFromResId());

		idle(600);
		for (int id = 1000; id < 1030; id++) {
			View bullet = core.findViewById(id);
			assertTrue(bullet instanceof ImageView);
			assertEquals(core.gameLayer, bullet.getParent());
		}
		assertNull(core.findViewById(1030));
		assertTrue(core.triggerButton.isClickable());
		assertEquals(View.INVISIBLE, core.reloadView.getVisibility());
	}

	@Test
	public void fireRepeatsWhileHeldFiresOncePerPressAndBurstsThree() throws Exception {
		Core15 core = started();
		SoundPool fire = pool(core, "soundPoolFire");

		// mode 1: a shot every 85 ms while held, none after release
		touch(core, MotionEvent.ACTION_DOWN);
		idle(260);
		// 260 ms fits shots at 85, 170 and 255 ms, so 27 remain and icons 1027 to 1029 move while
		// 1026 does not.
		assertEquals(27, core.ammoRemaining);
		assertTrue(shadowOf(fire).wasResourcePlayed(R.raw.audco));
		assertNotNull(core.findViewById(1029).getAnimation());
		assertNotNull(core.findViewById(1027).getAnimation());
		assertNull(core.findViewById(1026).getAnimation());
		touch(core, MotionEvent.ACTION_UP);
		assertNull(core.holdHandler);
		idle(500);
		assertEquals(27, core.ammoRemaining);

		// mode 2: one shot per press, at once
		click(core, R.id.modes);
		// Cleared so the next check sees only this press's sound.
		shadowOf(fire).clearPlayed();
		touch(core, MotionEvent.ACTION_DOWN);
		// Mode 2 fires on the down itself, before any time passes.
		assertEquals(26, core.ammoRemaining);
		assertTrue(shadowOf(fire).wasResourcePlayed(R.raw.audco));
		assertNotNull(core.findViewById(1026).getAnimation());
		idle(500);
		// A long hold in mode 2 stays at one shot.
		assertEquals(26, core.ammoRemaining);
		touch(core, MotionEvent.ACTION_UP);
		press(core);
		assertEquals(25, core.ammoRemaining);

		// mode 3: three shots pressDelay apart, then the trigger works again
		click(core, R.id.modes);
		touch(core, MotionEvent.ACTION_DOWN);
		touch(core, MotionEvent.ACTION_UP);
		// The burst locks the trigger at once; three rounds are gone by 260 ms, and by 360 ms the
		// trigger is free and the hold handler is cleared.
		assertFalse(core.triggerButton.isClickable());
		idle(260);
		assertEquals(22, core.ammoRemaining);
		assertNotNull(core.findViewById(1022).getAnimation());
		idle(100);
		assertTrue(core.triggerButton.isClickable());
		assertNull(core.holdHandler);
		touch(core, MotionEvent.ACTION_DOWN);
		// Holding in burst mode still fires just three, 22 down to 19, and leaves the trigger
		// free.
		idle(400);
		assertEquals(19, core.ammoRemaining);
		assertTrue(core.triggerButton.isClickable());
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTheTrigger() {
		Core15 core = started();
		touch(core, MotionEvent.ACTION_DOWN);
		idle(180);
		assertEquals(28, core.ammoRemaining);
		touch(core, MotionEvent.ACTION_CANCEL);
		assertNull(core.holdHandler);
		idle(500);
		assertEquals(28, core.ammoRemaining);
		click(core, R.id.modes);
		touch(core, MotionEvent.ACTION_DOWN);
		// The trigger still fires in mode 2 after the cancel.
		assertEquals(27, core.ammoRemaining);
	}

	@Test
	public void smokeCapKeepsTheFirstTwoPuffsAndTheNewest() {
		Core15 core = started();
		click(core, R.id.modes);
		ViewGroup smoke = (ViewGroup) core.findViewById(R.id.SmokeLayer);
		for (int i = 0; i < 14; i++) {
			press(core);
		}
		// Fourteen puffs stay; the fifteenth cuts the layer to the first two plus a new one.
		assertEquals(14, smoke.getChildCount());
		View[] before = new View[14];
		for (int i = 0; i < 14; i++) {
			before[i] = smoke.getChildAt(i);
		}
		press(core);
		assertEquals(3, smoke.getChildCount());
		assertSame(before[0], smoke.getChildAt(0));
		assertSame(before[1], smoke.getChildAt(1));
		for (View old : before) {
			assertNotSame(old, smoke.getChildAt(2));
		}
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsRecoilAndSmokeSizes() {
		// the sizes are taken when the window gains focus after the first layout
		ActivityController<Core15> screen = Robolectric.buildActivity(Core15.class,
				new Intent(RuntimeEnvironment.getApplication(), Core15.class)).setup();
		idle(600);
		Core15 core = screen.windowFocusChanged(true).get();
		// 411 dp at xhdpi is 822 px, inside the 481 to 1279 px band.
		assertTrue(core.backdrop.getWidth() > 481 && core.backdrop.getWidth() < 1279);
		for (String field : new String[] { "tiltAmount", "smokeScaleEnd", "smokeScaleY", "ejectScale",
				"smokeDriftX", "smokeDriftY", "smokeScaleStart" }) {
			assertTrue(field, ReflectionHelpers.<Float>getField(core, field) > 0);
		}
	}

	@Test
	public void modeButtonCyclesOneTwoThreeOneWithItsIcon() {
		Core15 core = started();
		ImageView modes = (ImageView) core.findViewById(R.id.modes);
		assertEquals(1, core.gunMode);
		click(core, R.id.modes);
		assertEquals(2, core.gunMode);
		assertEquals(R.drawable.button_diverging, createdFrom(modes));
		click(core, R.id.modes);
		assertEquals(3, core.gunMode);
		assertEquals(R.drawable.button_converging, createdFrom(modes));
		click(core, R.id.modes);
		assertEquals(1, core.gunMode);
		assertEquals(R.drawable.button_aze, createdFrom(modes));
	}

	@Test
	public void lastRoundShowsReloadAndEmptyPressClicksInEveryMode() throws Exception {
		Core15 core = started();
		SoundPool dryFire = pool(core, "soundPoolDryFire");
		click(core, R.id.modes);
		for (int i = 0; i < 29; i++) {
			press(core);
		}
		// The reload prompt stays hidden until the last round is gone.
		assertEquals(View.INVISIBLE, core.reloadView.getVisibility());
		press(core);
		assertEquals(0, core.ammoRemaining);
		assertEquals(View.VISIBLE, core.reloadView.getVisibility());
		// the press that fires the last round does not click
		assertFalse(shadowOf(dryFire).wasResourcePlayed(R.raw.audgameclick));

		press(core);
		assertEquals(0, core.ammoRemaining);
		assertTrue(shadowOf(dryFire).wasResourcePlayed(R.raw.audgameclick));

		// burst with an empty magazine neither locks the trigger nor fires
		click(core, R.id.modes);
		shadowOf(dryFire).clearPlayed();
		press(core);
		assertTrue(core.triggerButton.isClickable());
		assertTrue(shadowOf(dryFire).wasResourcePlayed(R.raw.audgameclick));
		idle(400);
		assertEquals(0, core.ammoRemaining);

		// auto as well
		click(core, R.id.modes);
		shadowOf(dryFire).clearPlayed();
		press(core);
		assertTrue(shadowOf(dryFire).wasResourcePlayed(R.raw.audgameclick));
	}

	@Test
	public void reloadRefillsMagazineAndUnlocksControls() {
		Core15 core = started();
		emptyMagazine(core);
		idle(500);
		ImageView handle = core.reloadTextView;

		// Times from this click: by 600 ms the reload sound has played, the trigger is locked and
		// the handle shows the pulled drawable; by 3100 ms the magazine is full and both controls
		// work.
		click(core, R.id.reloadCenter);
		assertFalse(handle.isClickable());
		assertEquals(View.INVISIBLE, core.reloadView.getVisibility());
		idle(600);
		assertTrue(shadowOf(core.soundPoolReload).wasResourcePlayed(R.raw.audzg));
		assertFalse(core.triggerButton.isClickable());
		assertEquals(R.drawable.slide_pulled, createdFrom(handle));

		idle(2500);
		assertTrue(shadowOf(core.soundPoolClick).wasResourcePlayed(R.raw.core15_click));
		assertEquals(R.drawable.cy, createdFrom(handle));
		assertEquals(30, core.ammoRemaining);
		assertTrue(handle.isClickable());
		assertTrue(core.triggerButton.isClickable());
		for (int id = 1000; id < 1030; id++) {
			assertNull(core.findViewById(id).getAnimation());
		}

		press(core);
		assertEquals(29, core.ammoRemaining);
		// The first shot after a refill again takes icon 1029.
		assertNotNull(core.findViewById(1029).getAnimation());
	}

	@Test
	public void reloadPromptIgnoresTapsWhileHidden() {
		Core15 core = started();
		click(core, R.id.reloadCenter);
		// With a full magazine, clicking the hidden prompt leaves the handle clickable and plays
		// no reload sound.
		assertTrue(core.reloadTextView.isClickable());
		idle(1000);
		assertFalse(shadowOf(core.soundPoolReload).wasResourcePlayed(R.raw.audzg));
	}

	@Test
	public void settingsDialogChoicesApplyWhenItCloses() {
		Core15 core = started();
		click(core, R.id.modes);
		press(core);
		press(core);
		assertEquals(28, core.ammoRemaining);
		ViewGroup smoke = (ViewGroup) core.findViewById(R.id.SmokeLayer);
		assertEquals(2, smoke.getChildCount());

		click(core, R.id.menu);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SettingsDialog);
		assertTrue(dialog.isShowing());
		for (int id : new int[] { R.id.ammoBut, R.id.slowBut, R.id.vibrateBut, R.id.smokeBut,
				R.id.themeBut2 }) {
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.closeRel).performClick();
		idle(50);

		// ammo: the magazine is refilled and no longer falls
		assertEquals(30, core.ammoRemaining);
		assertNull(core.findViewById(1029).getAnimation());
		press(core);
		// With ammo on, firing leaves the count at 30.
		assertEquals(30, core.ammoRemaining);
		// vibrate, at the slow length
		Vibrator vibrator = (Vibrator) core.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		// smoke off: no new puff
		assertEquals(2, smoke.getChildCount());
		// background theme
		assertEquals(core.getResources().getColor(R.color.theme_two),
				((ColorDrawable) core.findViewById(R.id.MainLayout).getBackground()).getColor());
	}

	@Test
	public void slowModeStretchesAutoFireInterval() {
		Core15 core = started();
		click(core, R.id.menu);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.slowBut).performClick();
		// Dismissing, rather than pressing the close button, is enough for the choice to apply.
		dialog.dismiss();
		idle(50);
		touch(core, MotionEvent.ACTION_DOWN);
		idle(300);
		// No shot by 300 ms, one by 400 ms and two by 740 ms: this fits shots at 340 and 680 ms,
		// four times the 85 ms interval.
		assertEquals(30, core.ammoRemaining);
		idle(100);
		assertEquals(29, core.ammoRemaining);
		idle(340);
		assertEquals(28, core.ammoRemaining);
	}

	@Test
	public void backFinishesTheScreen() {
		Core15 core = started();
		click(core, R.id.back);
		assertTrue(core.isFinishing());
	}
}
