/*
 * Checks the Ak47 screen under Robolectric. Frames are paused and the main looper moves 1 ms at a
 * time, so each assertion can say how many milliseconds after a touch a shot, a lock or a reload
 * step happens. Private sound pools and drawables are read through reflection and shadows.
 * assertShots ties the fire-sound count, the ammo count and the moved bullet icons together. The
 * tests cover start-up, the three fire modes, the shell cap, empty and reload flows, settings
 * applied when the dialog closes, and Back.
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
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Ak47Test {
	private Ak47 a;

	@Before
	public void open() {
		// Setup runs the lifecycle up to resume, and window focus is given as on a device, before
		// the clock is paused.
		a = Robolectric.buildActivity(Ak47.class, new Intent(RuntimeEnvironment.getApplication(), Ak47.class))
				.setup().windowFocusChanged(true).get();
		// Frames come only as the clock is advanced, so running animations cannot move it on.
		ShadowChoreographer.setPaused(true);
	}

	/** Advances the clock a millisecond at a time, so every frame and posted step comes on time. */
	private void idle(long ms) {
		// Steps of 1 ms, rather than one idleFor(ms), let posted steps and paused frames run in
		// the order they come due, so a shot due at 85 ms is seen at 85 ms.
		for (long t = 0; t < ms; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	private void touch(int action) {
		a.fireTrigger.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private int plays(String pool, int raw) {
		SoundPool p = ReflectionHelpers.getField(a, pool);
		return shadowOf(p).getResourcePlaybacks(raw).size();
	}

	private int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private void mode(int m) {
		// Clicks until modeIndex equals m, so m must be a value the button cycles through (1, 2,
		// 3) or the loop never ends; from mode 1, mode(3) takes two clicks.
		while (a.modeIndex != m) {
			a.findViewById(R.id.modeButton).performClick();
		}
	}

	/** Shots so far as the fire sound counts them, and each shot's bullet icon moved. */
	private void assertShots(int n) {
		assertEquals(n, plays("fireSoundPool", R.raw.winc));
		assertEquals(30 - n, a.ammoCount);
		// Bullets go from the highest id down: with n = 3, icons 1027, 1028 and 1029 must carry an
		// animation and 1026 must not.
		for (int id = 1000; id < 1030; id++) {
			assertEquals("icon " + id, id >= 1030 - n, a.findViewById(id).getAnimation() != null);
		}
	}

	@Test
	public void startLaysOutMagazineAndEnablesTriggerAfterHalfASecond() {
		touch(MotionEvent.ACTION_DOWN);
		assertNull(a.pressHandler);
		assertNull(a.findViewById(1000));
		idle(500);
		assertTrue(a.fireTrigger.isClickable());
		for (int id = 1000; id < 1030; id++) {
			assertTrue(a.findViewById(id) instanceof ImageView);
			assertSame(a.effectsLayer, a.findViewById(id).getParent());
		}
		assertNull(a.findViewById(1030));
		assertEquals(View.INVISIBLE, a.hudView.getVisibility());
		assertEquals(R.drawable.pack335, resId(a.gunView.getBackground()));
	}

	@Test
	public void modeButtonCyclesWithItsIcon() {
		ImageView button = (ImageView) a.findViewById(R.id.modeButton);
		int[] icons = {R.drawable.wfmode2fixed, R.drawable.wfmode3fixed, R.drawable.wfmode1fixed};
		for (int i = 0; i < 3; i++) {
			button.performClick();
			// Starting from mode 1, i = 0 gives 2, i = 1 gives 3 and i = 2 wraps back to 1.
			assertEquals(i == 2 ? 1 : i + 2, a.modeIndex);
			assertEquals(icons[i], resId(button.getDrawable()));
		}
	}

	@Test
	public void autoFiresWhileHeldAndStopsOnRelease() {
		idle(500);
		touch(MotionEvent.ACTION_DOWN);
		assertShots(0);
		// Auto does not fire on the down itself: none by 84 ms, three by 256 ms, which fits shots
		// at 85, 170 and 255 ms with the default 85 ms delay.
		idle(84);
		assertShots(0);
		idle(172);
		assertShots(3);
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.shellframe)).getChildCount());
		touch(MotionEvent.ACTION_UP);
		assertNull(a.pressHandler);
		idle(500);
		assertShots(3);
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTheTrigger() {
		idle(500);
		touch(MotionEvent.ACTION_DOWN);
		idle(172);
		assertShots(2);
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(a.pressHandler);
		idle(500);
		assertShots(2);
		// A mode 2 press still fires after the cancel, so the trigger was left usable.
		mode(2);
		press();
		assertShots(3);
	}

	@Test
	public void semiFiresOneShotAPress() {
		idle(500);
		mode(2);
		touch(MotionEvent.ACTION_DOWN);
		idle(500);
		assertShots(1);
		touch(MotionEvent.ACTION_UP);
		press();
		assertShots(2);
	}

	@Test
	public void shellFramesKeepTheFirstTwoAndTheNewestAtTheCap() {
		idle(500);
		mode(2);
		ViewGroup frames = (ViewGroup) a.findViewById(R.id.shellframe);
		// Fourteen shells leave 14 children; the fifteenth cuts the frame to three, keeping
		// children 0 and 1 and putting the new, animated shell third.
		for (int i = 0; i < 14; i++) {
			press();
		}
		View second = frames.getChildAt(1);
		View last = frames.getChildAt(13);
		press();
		assertEquals(3, frames.getChildCount());
		assertSame(second, frames.getChildAt(1));
		assertNotSame(last, frames.getChildAt(2));
		assertNotNull(frames.getChildAt(2).getAnimation());
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsRecoilAndEffectSizes() {
		// 411 dp at xhdpi (2x) is 822 px, so the layout falls in the 481 to 1279 px band.
		assertTrue(a.gunLayout.getWidth() > 481 && a.gunLayout.getWidth() < 1279);
		for (String field : new String[] {"recoilDistance", "flashScale", "flashScaleY", "shellScale", "shellDriftX",
				"shellDriftY", "smokeScale"}) {
			assertTrue(field, (Float) ReflectionHelpers.getField(a, field) > 0);
		}
	}

	@Test
	public void burstFiresThreeAndGivesTheTriggerBack() {
		idle(500);
		mode(3);
		// The burst locks the trigger at once; from this press, the first shot lands between 84
		// and 86 ms, three are done by 256 ms, and the trigger is freed between 296 and 298 ms.
		press();
		assertFalse(a.fireTrigger.isClickable());
		idle(84);
		assertShots(0);
		idle(2);
		assertShots(1);
		idle(170);
		assertShots(3);
		idle(40);
		assertFalse(a.fireTrigger.isClickable());
		idle(2);
		assertTrue(a.fireTrigger.isClickable());
		assertNull(a.pressHandler);
		assertSame(ReflectionHelpers.getField(a, "leverDownRotate"), a.findViewById(R.id.lever).getAnimation());
		idle(500);
		assertShots(3);
		press();
		idle(300);
		assertShots(6);
	}

	@Test
	public void burstStopsFiringWhenTheMagazineRunsOut() {
		idle(500);
		// 28 single shots leave 2 rounds, so the burst below can fire only two.
		mode(2);
		for (int i = 0; i < 28; i++) {
			press();
		}
		mode(3);
		press();
		idle(300);
		assertShots(30);
		assertEquals(0, a.ammoCount);
		assertTrue(a.fireTrigger.isClickable());
	}

	@Test
	public void emptyMagazineShowsReloadAndClicks() {
		idle(500);
		a.hudView.performClick();
		assertTrue(a.reloadButton.isClickable());
		mode(2);
		for (int i = 0; i < 29; i++) {
			press();
		}
		assertEquals(View.INVISIBLE, a.hudView.getVisibility());
		assertEquals(0, plays("clickSoundPool", R.raw.empty));
		press();
		assertShots(30);
		assertEquals(View.VISIBLE, a.hudView.getVisibility());
		// The press that fires the last round does not click.
		assertEquals(0, plays("clickSoundPool", R.raw.empty));
		// Each mode's empty press adds exactly one click, so after m = 1, 2, 3 the count is 1, 2,
		// 3 and no round is fired.
		for (int m = 1; m <= 3; m++) {
			mode(m);
			press();
			idle(300);
			assertEquals(m, plays("clickSoundPool", R.raw.empty));
		}
		assertShots(30);
	}

	@Test
	public void reloadRefillsAndGivesControlsBack() {
		idle(500);
		mode(2);
		for (int i = 0; i < 30; i++) {
			press();
		}
		// Times from the hud click: reload sound by 100 ms, first drawable change by 600 ms with
		// ammo still 0, refill and second drawable change by 1100 ms, controls back by 1700 ms.
		idle(200);
		a.hudView.performClick();
		assertFalse(a.reloadButton.isClickable());
		assertEquals(View.INVISIBLE, a.hudView.getVisibility());
		idle(100);
		assertEquals(1, plays("reloadSoundPool", R.raw.reload3));
		assertFalse(a.fireTrigger.isClickable());
		idle(500);
		assertEquals(0x7f020003, resId(a.reloadButton.getDrawable()));
		assertEquals(0, a.ammoCount);
		idle(500);
		assertEquals(1, plays("emptySounds", R.raw.ooe));
		assertEquals(30, a.ammoCount);
		assertEquals(0x7f020002, resId(a.reloadButton.getDrawable()));
		assertFalse(a.fireTrigger.isClickable());
		assertFalse(a.reloadButton.isClickable());
		idle(600);
		assertTrue(a.reloadButton.isClickable());
		assertTrue(a.fireTrigger.isClickable());
		assertEquals(2, a.adState);
		for (int id = 1000; id < 1030; id++) {
			assertNull(a.findViewById(id).getAnimation());
		}
		press();
		assertEquals(29, a.ammoCount);
		assertEquals(31, plays("fireSoundPool", R.raw.winc));
	}

	@Test
	public void reloadButtonRefillsAPartMagazine() {
		idle(500);
		mode(2);
		press();
		idle(200);
		a.reloadButton.performClick();
		idle(1000);
		assertFalse(a.fireTrigger.isClickable());
		idle(700);
		assertEquals(30, a.ammoCount);
		assertNull(a.findViewById(1029).getAnimation());
		assertTrue(a.fireTrigger.isClickable());
		assertTrue(a.reloadButton.isClickable());
	}

	@Test
	public void settingsApplyWhenTheDialogCloses() {
		idle(500);
		mode(2);
		press();
		a.findViewById(R.id.infoButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SettingsDialog);
		assertTrue(d.isShowing());
		// Written straight to the shared store while the dialog shows; the dismiss below is
		// expected to apply them.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("ammo", true).putBoolean("slow", true)
				.putBoolean("vibrate", true).putBoolean("smokebool", false).putInt("BackInt", 0x7f070019).commit();
		d.dismiss();
		idle(20);
		assertEquals(30, a.ammoCount);
		assertEquals(View.INVISIBLE, a.hudView.getVisibility());
		assertNull(a.findViewById(1029).getAnimation());
		// 340 is four times the default 85 checked in the next test.
		assertEquals(340, a.fireDelay);
		assertEquals(a.getResources().getColor(R.color.theme_two), ((ColorDrawable) a.gunLayout.getBackground()).getColor());
		int shells = ((ViewGroup) a.findViewById(R.id.shellframe)).getChildCount();
		mode(1);
		touch(MotionEvent.ACTION_DOWN);
		// Counts of 1 at 339 ms, 2 at 341 ms and 4 at 1021 ms fit one shot at the press, then one
		// every 340 ms.
		idle(339);
		assertEquals(1, plays("fireSoundPool", R.raw.winc));
		idle(2);
		assertEquals(2, plays("fireSoundPool", R.raw.winc));
		idle(680);
		touch(MotionEvent.ACTION_UP);
		assertEquals(4, plays("fireSoundPool", R.raw.winc));
		assertEquals(30, a.ammoCount);
		assertEquals(shells, ((ViewGroup) a.findViewById(R.id.shellframe)).getChildCount());
		Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(150, shadowOf(v).getMilliseconds());
	}

	@Test
	public void closingSettingsWithDefaultsAppliesDefaultBackground() {
		a.findViewById(R.id.infoButton).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		idle(20);
		// Closing with nothing changed gives the default background, the 85 ms delay and ammoMode
		// off.
		assertEquals(0x7f020085, resId(a.gunLayout.getBackground()));
		assertEquals(85, a.fireDelay);
		assertFalse(a.ammoMode);
	}

	@Test
	public void backFinishes() {
		a.findViewById(R.id.backButton).performClick();
		assertTrue(a.isFinishing());
	}
}
