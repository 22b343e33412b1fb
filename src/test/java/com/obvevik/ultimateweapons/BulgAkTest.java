/*
 * Checks the BulgAk screen under Robolectric with frames paused, moving the clock in frame-sized
 * steps so shot timing, burst locks and reload stages can be asserted in milliseconds. Tests touch
 * the fire button directly and read private sound pools by reflection. Assertions cover ammo,
 * bullet-icon animations, smoke puffs and drawables. They cover start-up, the three fire modes,
 * cancel, the smoke cap, screen-size values, empty and reload flows, settings from the dialog that
 * carry over to a new instance, and Back.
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
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;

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
public class BulgAkTest {
	private BulgAk a;

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), BulgAk.class);
	}

	/** Starts the screen as the pager does; then frames only advance with the clock. */
	private void start() {
		// No window focus is given here, unlike in the width test, so only setup's lifecycle steps
		// run before frames are paused.
		a = Robolectric.buildActivity(BulgAk.class, intent()).setup().get();
		ShadowChoreographer.setPaused(true);
	}

	private void ready() {
		start();
		idle(500);
	}

	/** Advances the clock frame by frame, so animations keep pace with posted work. */
	private void idle(long ms) {
		// Steps of at most 16 ms, about one frame each; idle(40), for example, runs 16, 16, then 8
		// ms.
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
	}

	private void touch(int action) {
		a.fireButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private int plays(String pool, int res) throws Exception {
		// Private pools are read by field name through plain reflection.
		Field f = BulgAk.class.getDeclaredField(pool);
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(a)).getResourcePlaybacks(res).size();
	}

	private Animation anim(int id) {
		return a.findViewById(id).getAnimation();
	}

	private int image(int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Holds the trigger in mode 1 until all 30 rounds are gone. */
	private void emptyMagazine() {
		touch(MotionEvent.ACTION_DOWN);
		// 30 shots 85 ms apart take 2550 ms; the extra 40 ms lets the last one land.
		idle(30 * 85 + 40);
		touch(MotionEvent.ACTION_UP);
	}

	@Test
	public void startBuildsMagazineAndUnlocksTriggerAfterHalfASecond() {
		start();
		assertFalse(a.fireButton.isClickable());
		assertNull(a.findViewById(1000));

		idle(500);
		ViewGroup room = (ViewGroup) a.findViewById(R.id.playRoom);
		for (int id = 1000; id < 1030; id++) {
			ImageView icon = (ImageView) a.findViewById(id);
			assertSame(room, icon.getParent());
			assertNotNull(icon.getDrawable());
		}
		assertNull(a.findViewById(1030));
		assertTrue(a.fireButton.isClickable());
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
		// the hidden reload control starts nothing
		a.reloadIndicator.performClick();
		assertTrue(a.pullButtonView.isClickable());
	}

	@Test
	public void fireRepeatsWhileHeldThenOneAPressThenBurstsOfThree() throws Exception {
		ready();
		View trigger = a.findViewById(R.id.Trigger);
		touch(MotionEvent.ACTION_DOWN);
		Animation down = trigger.getAnimation();
		// 3 × 85 + 40 = 295 ms covers shots at 85, 170 and 255 ms, leaving 27 rounds.
		idle(3 * 85 + 40);
		assertEquals(27, a.ammoCount);
		touch(MotionEvent.ACTION_UP);
		// Release swaps the trigger's animation for a new one.
		assertNotSame(down, trigger.getAnimation());
		idle(300);
		assertEquals(27, a.ammoCount);
		assertEquals(3, plays("shotSoundPool", R.raw.bulg));
		for (int id = 1027; id < 1030; id++)
			assertTrue(anim(id) instanceof TranslateAnimation);
		assertNull(anim(1026));

		a.findViewById(R.id.picker).performClick();
		// In mode 2 each 300 ms hold fires one shot, so two holds take 27 down to 25.
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN);
			idle(300);
			touch(MotionEvent.ACTION_UP);
		}
		assertEquals(25, a.ammoCount);

		// a release during the burst is dropped; the burst's end must free the trigger itself
		a.findViewById(R.id.picker).performClick();
		// Each burst takes three rounds, 25 down to 19, and shot plays reach 3 + 2 + 6 = 11.
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN);
			idle(40);
			assertFalse(a.fireButton.isClickable());
			touch(MotionEvent.ACTION_UP);
			idle(400);
			assertTrue(a.fireButton.isClickable());
		}
		assertEquals(19, a.ammoCount);
		assertEquals(11, plays("shotSoundPool", R.raw.bulg));
		assertTrue(anim(1019) instanceof TranslateAnimation);
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTheTrigger() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		idle(2 * 85 + 40);
		assertEquals(28, a.ammoCount);
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(a.fireHandler);
		idle(500);
		assertEquals(28, a.ammoCount);
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		touch(MotionEvent.ACTION_UP);
		assertEquals(27, a.ammoCount);
		assertEquals(3, plays("shotSoundPool", R.raw.bulg));
	}

	@Test
	public void smokeKeepsTheFirstTwoAndTheNewestPuffAtTheCap() {
		ready();
		a.findViewById(R.id.picker).performClick();
		ViewGroup smoke = (ViewGroup) a.findViewById(R.id.smokeLayout);
		for (int i = 0; i < 14; i++)
			press();
		// Fourteen puffs stay; the fifteenth trims the layout to the first two plus the new one.
		assertEquals(14, smoke.getChildCount());
		View[] before = new View[14];
		for (int i = 0; i < 14; i++)
			before[i] = smoke.getChildAt(i);
		press();
		assertEquals(3, smoke.getChildCount());
		assertSame(before[0], smoke.getChildAt(0));
		assertSame(before[1], smoke.getChildAt(1));
		for (View old : before)
			assertNotSame(old, smoke.getChildAt(2));
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsSlideAndSmokeSizes() {
		a = Robolectric.buildActivity(BulgAk.class, intent()).setup().windowFocusChanged(true).get();
		int width = a.backgroundLayout.getWidth();
		// 411 dp at xhdpi is 822 px, inside the 481 to 1279 px band.
		assertTrue(width > 481 && width < 1279);
		for (String field : new String[] {"slideDistance", "smokeScaleX", "smokeScaleY", "flashScale", "smokeDriftX",
				"smokeDriftY", "smokeStartScale"})
			assertTrue(field, ((Number) ReflectionHelpers.getField(a, field)).floatValue() > 0);
	}

	@Test
	public void singleShotThatFiresTheLastRoundDoesNotClick() throws Exception {
		ready();
		a.findViewById(R.id.picker).performClick();
		for (int i = 0; i < 30; i++)
			press();
		assertEquals(0, a.ammoCount);
		assertEquals(30, plays("shotSoundPool", R.raw.bulg));
		// The 30th single shot empties the magazine without a dry click; only the next press
		// clicks.
		assertEquals(0, plays("dryFireSoundPool", R.raw.empty));
		press();
		assertEquals(1, plays("dryFireSoundPool", R.raw.empty));
		assertEquals(30, plays("shotSoundPool", R.raw.bulg));
	}

	@Test
	public void modeButtonCyclesModesWithIcon() {
		ready();
		assertEquals(R.drawable.mode_auto, image(R.id.picker));
		int[] modes = {2, 3, 1};
		int[] icons = {R.drawable.mode_single, R.drawable.mode_burst, R.drawable.mode_auto};
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.picker).performClick();
			assertEquals(modes[i], a.fireMode);
			assertEquals(icons[i], image(R.id.picker));
		}
	}

	@Test
	public void emptyMagazineShowsReloadControlAndClicks() throws Exception {
		ready();
		emptyMagazine();
		assertEquals(0, a.ammoCount);
		assertEquals(View.VISIBLE, a.reloadIndicator.getVisibility());
		assertEquals(30, plays("shotSoundPool", R.raw.bulg));

		touch(MotionEvent.ACTION_DOWN);
		idle(200);
		touch(MotionEvent.ACTION_UP);
		// A 200 ms hold on an empty magazine clicks once, not once every 85 ms.
		assertEquals(1, plays("dryFireSoundPool", R.raw.empty));

		// in burst mode an empty press neither locks the trigger nor fires
		a.findViewById(R.id.picker).performClick();
		a.findViewById(R.id.picker).performClick();
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(a.fireButton.isClickable());
		idle(400);
		touch(MotionEvent.ACTION_UP);
		assertEquals(2, plays("dryFireSoundPool", R.raw.empty));
		assertEquals(0, a.ammoCount);
		assertEquals(30, plays("shotSoundPool", R.raw.bulg));
	}

	@Test
	public void reloadRefillsAndGivesEveryControlBack() throws Exception {
		ready();
		emptyMagazine();
		idle(500);
		// Times from this click: reload sound by 100 ms; refill, bolt click and new drawable by
		// 1200 ms while both controls stay locked; both controls back by 2100 ms.
		a.reloadIndicator.performClick();
		assertFalse(a.pullButtonView.isClickable());
		assertNotNull(a.pullButtonView.getAnimation());
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
		idle(100);
		assertEquals(1, plays("reloadSoundPool", R.raw.reload22));
		assertFalse(a.fireButton.isClickable());

		idle(1100);
		assertEquals(1, plays("clickSoundPool", R.raw.clickres));
		assertEquals(R.drawable.bsp, image(R.id.PullBolt));
		assertEquals(30, a.ammoCount);
		assertFalse(a.fireButton.isClickable());
		assertFalse(a.pullButtonView.isClickable());

		idle(900);
		assertTrue(a.pullButtonView.isClickable());
		assertTrue(a.fireButton.isClickable());
		assertNull(anim(1000));
		assertNull(anim(1029));
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		touch(MotionEvent.ACTION_UP);
		assertEquals(29, a.ammoCount);
		assertEquals(31, plays("shotSoundPool", R.raw.bulg));

		// the bolt reloads at any time, and again gives the controls back
		idle(500);
		// The bolt control starts a reload with 29 rounds left, and 2100 ms later the magazine is
		// full again.
		a.pullButtonView.performClick();
		idle(2100);
		assertEquals(30, a.ammoCount);
		assertTrue(a.pullButtonView.isClickable());
		assertTrue(a.fireButton.isClickable());
		assertNull(anim(1029));
	}

	@Test
	public void settingsDialogAppliesItsChoicesWhenClosed() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		touch(MotionEvent.ACTION_UP);
		idle(300);
		assertEquals(29, a.ammoCount);
		ViewGroup smoke = (ViewGroup) a.findViewById(R.id.smokeLayout);
		assertEquals(1, smoke.getChildCount());

		a.findViewById(R.id.mod_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SettingsDialog);
		assertTrue(d.isShowing());
		for (int id : new int[] {R.id.ammoBut, R.id.slowBut, R.id.vibrateBut, R.id.smokeBut, R.id.themeBut2})
			d.findViewById(id).performClick();
		d.findViewById(R.id.closeRel).performClick();
		idle(20);

		assertEquals(30, a.ammoCount);
		assertNull(anim(1029));
		assertEquals(0x7f070019, shadowOf(a.backgroundLayout.getBackground()).getCreatedFromResId());

		// With slow on, one shot lands by 300 ms and a second by 400 ms; ammo on keeps the count
		// at 30, and smoke off adds no puff.
		touch(MotionEvent.ACTION_DOWN);
		idle(300);
		assertEquals(1, plays("shotSoundPool", R.raw.bulg));
		idle(100);
		touch(MotionEvent.ACTION_UP);
		assertEquals(2, plays("shotSoundPool", R.raw.bulg));
		assertEquals(30, a.ammoCount);
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, smoke.getChildCount());

		// A new instance that has only been created already shows the chosen background, so the
		// choice outlives the screen that made it.
		BulgAk next = Robolectric.buildActivity(BulgAk.class, intent()).create().get();
		assertEquals(0x7f070019, shadowOf(next.backgroundLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backFinishesTheScreen() {
		ready();
		a.findViewById(R.id.bulgBack).performClick();
		assertTrue(a.isFinishing());
	}
}
