/*
 * Robolectric tests of the R15 weapon screen. They cover held auto fire, single shots, three-round
 * bursts, an empty magazine with a reload control, the smoke puff cap, size values on a mid-width
 * screen, the settings dialog and back. Frames are paused before each test, so animations advance
 * only as idle() moves the clock, and timed assertions can count shots at fixed points. Tests read
 * activity fields directly (ammoCount, mode, holdHandler, triggerButton, fireButton) and reach the
 * private sound pools by reflection to count playbacks per raw resource. Rounds are views with ids
 * 1000 to 1009, and the highest id leaves first.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
public class R15Test {
	private ActivityController<R15> controller;
	private R15 gun;

	// Frames come only as idleFor moves the clock; running animations would otherwise push it on.
	@Before
	public void holdClock() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * The controller is kept so a test can later drive window focus through it.
	 */
	private void open() {
		controller = Robolectric.buildActivity(R15.class,
				new Intent(RuntimeEnvironment.getApplication(), R15.class)).setup();
		gun = controller.get();
	}

	// The first frame (15 ms) attaches the views; the magazine is laid out 500 ms after that.
	private void ready() {
		open();
		idle(600);
	}

	// In 5 ms steps: a frame runs only where the clock stops, so this keeps one every 15 ms.
	private static void idle(long ms) {
		for (long t = 0; t < ms; t += 5) {
			// Math.min trims the last step: idle(7) moves 5 ms then 2 ms, and idle(1) moves just 1
			// ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, ms - t)));
		}
	}

	private void touch(int action) {
		// The event is built with down time and event time 0 at point (5, 5), inside the button.
		// Dispatching it directly lets the trigger see DOWN, UP and CANCEL as separate events,
		// which performClick cannot do.
		gun.triggerButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private void click(int id) {
		gun.findViewById(id).performClick();
	}

	/**
	 * Pools are private fields looked up by name, so renaming one in R15 breaks these tests at run
	 * time, not at compile time. The count is the number of play calls for the sound loaded from
	 * that raw id.
	 */
	private int plays(String pool, int res) throws Exception {
		Field field = R15.class.getDeclaredField(pool);
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(gun)).getResourcePlaybacks(res).size();
	}

	/**
	 * Gives the resource id the ImageView's drawable was built from, which shows which icon a
	 * button displays.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) gun.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * In the default mode, 900 ms of held trigger spends all ten rounds. The assertion fails right
	 * away if fire timing changes.
	 */
	private void emptyMagazine() {
		touch(MotionEvent.ACTION_DOWN);
		idle(900);
		touch(MotionEvent.ACTION_UP);
		assertEquals(0, gun.ammoCount);
		idle(200); // the last shot's slide return ends
	}

	@Test
	public void startLaysOutMagazineThenTriggerTakesTouches() {
		open();
		// Before the magazine is laid out, the trigger is not clickable and no round view exists.
		assertFalse(gun.triggerButton.isClickable());
		assertNull(gun.findViewById(1000));
		// A DOWN that arrives before the magazine is ready queues nothing: 600 ms later the count
		// is still full.
		touch(MotionEvent.ACTION_DOWN);
		idle(600);
		assertEquals(10, gun.ammoCount);
		touch(MotionEvent.ACTION_UP);

		RelativeLayout magazine = gun.findViewById(R.id.gameplay_gamelayout);
		for (int id = 1000; id < 1010; id++) {
			assertTrue(gun.findViewById(id).getParent() == magazine);
		}
		// The magazine holds exactly ten rounds; id 1010 does not exist.
		assertNull(gun.findViewById(1010));
		assertTrue(gun.triggerButton.isClickable());
		assertEquals(View.INVISIBLE, gun.findViewById(R.id.gunHint).getVisibility());

		// Once the magazine is ready, the same DOWN fires within 100 ms.
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(9, gun.ammoCount);
	}

	@Test
	public void modeOneFiresWhileHeldAndStopsOnRelease() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		// Nothing has fired at 80 ms; two shots have gone by 180 ms.
		idle(80);
		assertEquals(10, gun.ammoCount);
		idle(100);
		assertEquals(8, gun.ammoCount);
		assertEquals(2, plays("fireSoundPool", R.raw.rock_fire_blast));
		// Rounds leave from the top id down. After two shots, 1009 and 1008 animate and 1007 does
		// not.
		assertTrue(gun.findViewById(1009).getAnimation() instanceof TranslateAnimation);
		assertTrue(gun.findViewById(1008).getAnimation() instanceof TranslateAnimation);
		assertNull(gun.findViewById(1007).getAnimation());

		touch(MotionEvent.ACTION_UP);
		// Releasing clears the repeat handler, so no queued shot lands during the next 500 ms.
		assertNull(gun.holdHandler);
		idle(500);
		assertEquals(8, gun.ammoCount);
		assertEquals(2, plays("fireSoundPool", R.raw.rock_fire_blast));
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTrigger() {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		idle(180);
		assertEquals(8, gun.ammoCount);
		// CANCEL ends held fire just as UP does. A later DOWN fires again, which shows the trigger
		// was not left in a held state.
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(gun.holdHandler);
		idle(500);
		assertEquals(8, gun.ammoCount);
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(7, gun.ammoCount);
	}

	@Test
	public void modeTwoFiresOncePerPress() throws Exception {
		ready();
		// One click moves from mode 1 to mode 2.
		click(R.id.gameplay_cylinderButton);
		touch(MotionEvent.ACTION_DOWN);
		// Mode two fires during DOWN itself, before any clock moves. Holding for 500 ms adds no
		// further shot.
		assertEquals(9, gun.ammoCount);
		idle(500);
		assertEquals(9, gun.ammoCount);
		touch(MotionEvent.ACTION_UP);
		press();
		assertEquals(8, gun.ammoCount);
		assertEquals(2, plays("fireSoundPool", R.raw.rock_fire_blast));
		assertNotNull(gun.findViewById(1008).getAnimation());
	}

	@Test
	public void modeTwoLastRoundPressDoesNotClickButTheNextDoes() throws Exception {
		ready();
		click(R.id.gameplay_cylinderButton);
		// The tenth press spends the last round and plays no empty click; only the eleventh press,
		// on an empty magazine, plays one.
		for (int i = 0; i < 10; i++) {
			press();
		}
		assertEquals(0, gun.ammoCount);
		assertEquals(10, plays("fireSoundPool", R.raw.rock_fire_blast));
		assertEquals(0, plays("emptySoundPool", R.raw.empty));
		press();
		assertEquals(1, plays("emptySoundPool", R.raw.empty));
	}

	@Test
	public void smokeCapKeepsFirstTwoAndNewestPuff() {
		ready();
		RelativeLayout smoke = gun.findViewById(R.id.gameplay_gunSmoke);
		// emptyMagazine leaves ten puffs. The reload click plus 1800 ms covers the roughly 1700 ms
		// until controls return, as timed in reloadRefillsAndGivesControlsBack.
		emptyMagazine();
		click(R.id.fire_ray);
		idle(1800);
		click(R.id.gameplay_cylinderButton);
		for (int i = 0; i < 4; i++) {
			press();
		}
		// Four mode-two presses bring the smoke layer to 14 puffs. The fifteenth trims it to the
		// first two plus the new puff.
		assertEquals(14, smoke.getChildCount());
		List<View> before = new ArrayList<>();
		for (int i = 0; i < 14; i++) {
			before.add(smoke.getChildAt(i));
		}
		press();
		assertEquals(3, smoke.getChildCount());
		assertSame(before.get(0), smoke.getChildAt(0));
		assertSame(before.get(1), smoke.getChildAt(1));
		assertFalse(before.contains(smoke.getChildAt(2)));
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsSmokeAndSlideSizes() {
		ready();
		controller.windowFocusChanged(true); // focus comes back once the views are laid out
		int width = gun.backgroundLayout.getWidth();
		// 411 dp at xhdpi (2x) is about 822 px of window width, inside the 482 to 1278 px band the
		// test accepts.
		assertTrue(width > 481 && width < 1279);
		for (String field : new String[] {"slideDistance", "scaleXEnd", "scaleYEnd", "pulseScale", "driftX",
				"driftY", "startScale"}) {
			// The values are read as Number, so the check holds whether a field is int or float;
			// each must be positive once sizes are set.
			assertTrue(field, ((Number) ReflectionHelpers.getField(gun, field)).floatValue() > 0);
		}
	}

	@Test
	public void modeThreeFiresBurstThenTriggerWorksAgain() throws Exception {
		ready();
		click(R.id.gameplay_cylinderButton);
		// A second click selects mode three, burst fire.
		click(R.id.gameplay_cylinderButton);
		press();
		// The trigger locks as soon as the burst starts.
		assertFalse(gun.triggerButton.isClickable());
		// Three rounds have fired by 260 ms. By 320 ms the trigger is clickable again and the
		// handler has been cleared.
		idle(260);
		assertEquals(7, gun.ammoCount);
		assertEquals(3, plays("fireSoundPool", R.raw.rock_fire_blast));
		idle(60);
		assertTrue(gun.triggerButton.isClickable());
		assertNull(gun.holdHandler);

		press();
		idle(300);
		// A second burst takes three more rounds (7 to 4): 1006, 1005 and 1004, so 1004 is the
		// latest to animate.
		assertEquals(4, gun.ammoCount);
		assertNotNull(gun.findViewById(1004).getAnimation());
	}

	@Test
	public void modeButtonCyclesModesWithIcon() {
		ready();
		assertEquals(R.drawable.normal_mode, icon(R.id.gameplay_cylinderButton));
		// Clicks cycle modes 1 to 2 to 3 and back to 1, each with its own icon.
		int[] modes = {2, 3, 1};
		int[] icons = {R.drawable.rapid_fire, R.drawable.endless_mode, R.drawable.normal_mode};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.gameplay_cylinderButton);
			assertEquals(modes[i], gun.mode);
			assertEquals(icons[i], icon(R.id.gameplay_cylinderButton));
		}
	}

	@Test
	public void lastRoundShowsReloadControlAndEmptyPressClicks() throws Exception {
		ready();
		// Clicking the hint makes fireButton clickable even with a full magazine.
		click(R.id.gunHint);
		assertTrue(gun.fireButton.isClickable());
		emptyMagazine();
		assertEquals(10, plays("fireSoundPool", R.raw.rock_fire_blast));
		// Emptying the magazine shows the hint, and the burst that spent the last round played no
		// empty click.
		assertEquals(View.VISIBLE, gun.findViewById(R.id.gunHint).getVisibility());
		assertEquals(0, plays("emptySoundPool", R.raw.empty));

		// Holding the trigger on an empty magazine plays the empty sound once in 200 ms and fires
		// nothing.
		touch(MotionEvent.ACTION_DOWN);
		idle(200);
		assertEquals(1, plays("emptySoundPool", R.raw.empty));
		assertEquals(0, gun.ammoCount);
		assertEquals(10, plays("fireSoundPool", R.raw.rock_fire_blast));

		// A second hint click takes the control away and hides the hint again.
		click(R.id.gunHint);
		assertFalse(gun.fireButton.isClickable());
		assertEquals(View.INVISIBLE, gun.findViewById(R.id.gunHint).getVisibility());
	}

	@Test
	public void reloadRefillsAndGivesControlsBack() throws Exception {
		ready();
		emptyMagazine();
		click(R.id.fire_ray);
		assertFalse(gun.fireButton.isClickable());
		assertEquals(View.INVISIBLE, gun.findViewById(R.id.gunHint).getVisibility());
		// Reload timeline from the click: by 100 ms the toggle sound has played and the trigger is
		// locked. By 600 ms the trigger icon shows and ammo is still 0.
		idle(100);
		assertFalse(gun.triggerButton.isClickable());
		assertEquals(1, plays("toggleSoundPool", R.raw.toggle));
		idle(500);
		assertEquals(R.drawable.trigger_icon, icon(R.id.fire_ray));
		assertEquals(0, gun.ammoCount);

		// By 1100 ms the magazine is at 10, with the reload clip sound and the reload icon. By
		// 1800 ms both controls are back and no round is animating.
		idle(500);
		assertEquals(10, gun.ammoCount);
		assertEquals(1, plays("reloadClipSoundPool", R.raw.reload_clip));
		assertEquals(R.drawable.rifle_reload_icon, icon(R.id.fire_ray));
		assertFalse(gun.fireButton.isClickable());

		idle(700);
		assertTrue(gun.fireButton.isClickable());
		assertTrue(gun.triggerButton.isClickable());
		for (int id = 1000; id < 1010; id++) {
			assertNull(gun.findViewById(id).getAnimation());
		}
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(9, gun.ammoCount);
	}

	@Test
	public void settingsApplyWhenDialogCloses() throws Exception {
		ready();
		RelativeLayout smoke = gun.findViewById(R.id.gameplay_gunSmoke);
		Vibrator vibrator = gun.getSystemService(Vibrator.class);
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		touch(MotionEvent.ACTION_UP);
		assertEquals(9, gun.ammoCount);
		// Baseline before any settings change: one shot, one smoke puff and no vibration.
		assertEquals(1, smoke.getChildCount());
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		click(R.id.settingsButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SettingsDialog);
		assertTrue(dialog.isShowing());
		int[] buttons = {R.id.ammoBut, R.id.slowBut, R.id.vibrateBut, R.id.smokeBut, R.id.themeBut2};
		// Effects are checked only after closeRel is clicked.
		for (int id : buttons) {
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.closeRel).performClick();
		idle(1);
		// After the dialog closes, the magazine is refilled to 10 with no round animating, and the
		// background takes the theme_two colour.
		assertEquals(10, gun.ammoCount);
		assertNull(gun.findViewById(1009).getAnimation());
		View background = gun.findViewById(R.id.bg_layout);
		assertEquals(gun.getColor(R.color.theme_two),
				((ColorDrawable) background.getBackground()).getColor());

		touch(MotionEvent.ACTION_DOWN);
		idle(300);
		// The earlier shot already counts as one play. So the first held shot now lands between
		// 300 and 400 ms instead of within 100 ms.
		assertEquals(1, plays("fireSoundPool", R.raw.rock_fire_blast));
		idle(100);
		assertEquals(2, plays("fireSoundPool", R.raw.rock_fire_blast));
		// With the toggles on, the count stays at 10, each shot vibrates for 150 ms, and no smoke
		// puff is added.
		assertEquals(10, gun.ammoCount);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, smoke.getChildCount());
	}

	@Test
	public void backFinishesScreen() {
		ready();
		// The view with id gameplay_reload acts as back and finishes the activity.
		click(R.id.gameplay_reload);
		assertTrue(gun.isFinishing());
	}
}
