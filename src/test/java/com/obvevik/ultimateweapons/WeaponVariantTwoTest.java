/*
 * Robolectric tests for the WeaponVariantTwo screen that drive its trigger, mode, reload, pull,
 * settings and back buttons and check shots, ammo, bullet and smoke views, and timing. Each test
 * starts from a freshly built activity with the Choreographer paused, then moves the main looper
 * clock a millisecond at a time, so posted firing and reload work lines up with animation frames.
 * Shots and clicks are counted from the playbacks recorded on the activity's private SoundPool
 * fields, which are read by reflection. The expected times are consistent with one automatic shot
 * every 85 ms, the first one 85 ms after the press.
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

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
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
public class WeaponVariantTwoTest {
	private WeaponVariantTwo a;

	/**
	 * Runs before every test and again inside settingsApplyWhenDialogCloses, so `a` can be
	 * replaced mid-test; setup() takes the activity through create, start and resume.
	 */
	@Before
	public void open() {
		// Frames come at 15 ms steps of the clock instead of running ahead of it.
		ShadowChoreographer.setPaused(true);
		a = Robolectric.buildActivity(WeaponVariantTwo.class,
				new Intent(RuntimeEnvironment.getApplication(), WeaponVariantTwo.class)).setup().get();
	}

	// Steps the clock a millisecond at a time, so that the paused Choreographer's frames (every 15 ms)
	// and the animations on them keep pace with the posted work.
	private static void idle(long ms) {
		for (long t = 0; t < ms; t++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	/**
	 * Sends a single event at (1, 1) straight to the trigger view, bypassing any hit testing by
	 * its parent.
	 */
	private void touch(int action) {
		a.triggerButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Counts how often the named private pool has played the given resource, using the playback
	 * log of Robolectric's SoundPool shadow.
	 */
	private int plays(String pool, int res) throws Exception {
		Field f = WeaponVariantTwo.class.getDeclaredField(pool);
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(a)).getResourcePlaybacks(res).size();
	}

	private int shots() throws Exception {
		return plays("fireSoundPool", R.raw.amb_pistol_02);
	}

	private int childCount(int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	/**
	 * Gives the resource id the ImageView's current drawable was inflated from, so icon changes
	 * can be compared by resource.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startLaysOutMagazineAndOpensTriggerAfterHalfASecond() throws Exception {
		// The trigger is closed at start; a 400 ms press fires nothing and no bullet view (id 1000
		// upward) exists yet.
		assertFalse(a.triggerButton.isClickable());
		touch(MotionEvent.ACTION_DOWN);
		idle(400);
		touch(MotionEvent.ACTION_UP);
		assertEquals(0, shots());
		assertNull(a.findViewById(1000));

		// 600 ms in total passes the half-second mark, after which the magazine and trigger are
		// ready.
		idle(200);
		assertTrue(a.triggerButton.isClickable());
		assertEquals(View.INVISIBLE, a.reloadButton.getVisibility());
		// Thirty bullets, ids 1000 to 1029, sit in one row below the aim target. -1 is
		// RelativeLayout.TRUE, so 1000 is pinned to the left and each later id sits right of the
		// one before it.
		for (int id = 1000; id < 1030; id++) {
			View bullet = a.findViewById(id);
			assertEquals(a.ammoLayout, bullet.getParent());
			int[] rules = ((RelativeLayout.LayoutParams) bullet.getLayoutParams()).getRules();
			assertEquals(R.id.aimtarget, rules[RelativeLayout.BELOW]);
			if (id == 1000) assertEquals(-1, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
			else assertEquals(id - 1, rules[RelativeLayout.RIGHT_OF]);
		}
		assertNull(a.findViewById(1030));
		assertEquals(R.drawable.konkreetti2, shadowOf(a.backgroundLayout.getBackground()).getCreatedFromResId());
		// The bottom bar's first child is the banner view.
		assertTrue(((ViewGroup) a.findViewById(R.id.bottombar)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void autoFireRepeatsWhileHeldAndStopsOnRelease() throws Exception {
		// Each firing test first waits 600 ms so the trigger is open.
		idle(600);
		touch(MotionEvent.ACTION_DOWN);
		idle(80);
		assertEquals(0, shots());
		// At 300 ms after the press the shots at 85, 170 and 255 ms have fired, giving 3 shots and
		// 30 - 3 = 27 rounds.
		idle(220);
		assertEquals(3, shots());
		assertEquals(27, a.ammoCount);
		// Spent rounds animate from the highest id down: 1029, 1028 and 1027 have animations, 1026
		// does not.
		for (int id = 1027; id < 1030; id++) assertNotNull(a.findViewById(id).getAnimation());
		assertNull(a.findViewById(1026).getAnimation());
		assertEquals(3, childCount(R.id.smokeContainer));
		assertTrue(childCount(R.id.miniwindow) > 0);

		// Release clears fireHandler, and a further second adds no shots.
		touch(MotionEvent.ACTION_UP);
		assertNull(a.fireHandler);
		idle(1000);
		assertEquals(3, shots());
		assertEquals(27, a.ammoCount);
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTheTrigger() throws Exception {
		idle(600);
		touch(MotionEvent.ACTION_DOWN);
		idle(200);
		// 200 ms gives shots at 85 and 170.
		assertEquals(2, shots());
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(a.fireHandler);
		idle(500);
		assertEquals(2, shots());
		// After the cancel the trigger answers a new press, whose first shot lands within 100 ms.
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(3, shots());
	}

	@Test
	public void semiFiresOneShotAPress() throws Exception {
		idle(600);
		// One click on the mode icon moves from the starting mode 1 to mode 2, which fires on the
		// press itself, once, however long it is held.
		click(R.id.wicon);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(1, shots());
		assertEquals(29, a.ammoCount);
		idle(1000);
		assertEquals(1, shots());
		touch(MotionEvent.ACTION_UP);
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals(2, shots());
		assertEquals(28, a.ammoCount);
		assertNotNull(a.findViewById(1028).getAnimation());
	}

	@Test
	public void smokeLinesKeepTheFirstTwoAndTheNewestAtTheCap() throws Exception {
		// Fourteen single shots give fourteen smoke lines. The fifteenth cuts the container to
		// three: the first two originals plus a new view.
		idle(600);
		click(R.id.wicon);
		ViewGroup smoke = (ViewGroup) a.findViewById(R.id.smokeContainer);
		View[] before = new View[14];
		for (int i = 0; i < 14; i++) {
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
			before[i] = smoke.getChildAt(i);
		}
		assertEquals(14, smoke.getChildCount());
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals(15, shots());
		assertEquals(3, smoke.getChildCount());
		assertSame(before[0], smoke.getChildAt(0));
		assertSame(before[1], smoke.getChildAt(1));
		for (View old : before) assertNotSame(old, smoke.getChildAt(2));
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsSwayAndSmokeSizes() {
		// Once laid out, the window gains focus, which sizes the effects from the measured layout.
		idle(20);
		// Sends window focus by hand after 20 ms of layout.
		a.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		int width = a.backgroundLayout.getWidth();
		// At 411dp and xhdpi (2x) the expected width is about 822 px, inside the open range 481 to
		// 1279 checked here.
		assertTrue(String.valueOf(width), width > 481 && width < 1279);
		for (String field : new String[] {"mSwayDistance", "flashScaleX", "flashScaleY", "smokeScale", "smokeDistX",
				"smokeDistY", "flashScaleStart"}) {
			Number value = ReflectionHelpers.getField(a, field);
			assertTrue(field + "=" + value, value.floatValue() > 0);
		}
	}

	@Test
	public void burstFiresThreeAndFreesTrigger() throws Exception {
		idle(600);
		// Two clicks select mode 3, a burst.
		click(R.id.wicon);
		click(R.id.wicon);
		touch(MotionEvent.ACTION_DOWN);
		assertFalse(a.triggerButton.isClickable());
		touch(MotionEvent.ACTION_UP);
		// In burst mode the handler outlives the release: the three shots run on their own, and
		// the trigger stays closed until about 320 ms after the press.
		assertNotNull(a.fireHandler);
		idle(280);
		assertEquals(3, shots());
		assertEquals(27, a.ammoCount);
		assertFalse(a.triggerButton.isClickable());
		idle(40);
		assertTrue(a.triggerButton.isClickable());
		assertNull(a.fireHandler);
		idle(1000);
		assertEquals(3, shots());

		// A held burst press still stops at three, so 400 ms adds exactly 3 shots and leaves 24.
		touch(MotionEvent.ACTION_DOWN);
		idle(400);
		assertEquals(6, shots());
		assertEquals(24, a.ammoCount);
	}

	@Test
	public void modeButtonCyclesWithItsIcon() {
		// Clicks cycle 2, 3, 1, 2, and the icon changes with each mode.
		int[] icons = {R.drawable.mod2, R.drawable.mod3, R.drawable.mod1, R.drawable.mod2};
		int[] modes = {2, 3, 1, 2};
		for (int i = 0; i < icons.length; i++) {
			click(R.id.wicon);
			assertEquals(modes[i], a.modeIndex);
			assertEquals(icons[i], image(R.id.wicon));
		}
	}

	@Test
	public void emptyMagazineShowsReloadAndClicks() throws Exception {
		idle(600);
		touch(MotionEvent.ACTION_DOWN);
		// 85 × 29 + 40 = 2505 ms covers 29 shots (the 29th at 2465 ms) and leaves 1 round; the
		// 30th shot at 2550 ms empties the magazine and shows reload.
		idle(85 * 29 + 40);
		assertEquals(1, a.ammoCount);
		assertEquals(View.INVISIBLE, a.reloadButton.getVisibility());
		idle(85);
		assertEquals(0, a.ammoCount);
		assertEquals(View.VISIBLE, a.reloadButton.getVisibility());
		idle(1000);
		assertEquals(30, shots());
		touch(MotionEvent.ACTION_UP);
		// Holding on past the last round makes no dry click.
		assertEquals(0, plays("clickSoundPool", R.raw.amb_dry_gun));

		// Each pass changes the mode first (2, then 3, then 1), so a press on an empty magazine
		// gives exactly one dry click in every mode.
		for (int i = 0; i < 3; i++) {
			click(R.id.wicon);
			touch(MotionEvent.ACTION_DOWN);
			idle(400);
			touch(MotionEvent.ACTION_UP);
			assertEquals(i + 1, plays("clickSoundPool", R.raw.amb_dry_gun));
		}
		assertEquals(30, shots());
		assertEquals(0, a.ammoCount);
		assertTrue(a.triggerButton.isClickable());
	}

	@Test
	public void semiLastRoundDoesNotClickButTheNextPressDoes() throws Exception {
		idle(600);
		click(R.id.wicon);
		// Thirty semi presses empty the magazine; only the thirty-first press gives a dry click.
		for (int i = 0; i < 30; i++) {
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
		}
		assertEquals(30, shots());
		assertEquals(0, a.ammoCount);
		assertEquals(0, plays("clickSoundPool", R.raw.amb_dry_gun));
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals(1, plays("clickSoundPool", R.raw.amb_dry_gun));
		assertEquals(30, shots());
	}

	@Test
	public void reloadRefillsAndGivesControlsBack() throws Exception {
		idle(600);
		touch(MotionEvent.ACTION_DOWN);
		// 85 × 31 = 2635 ms is longer than the 2550 ms the magazine needs to empty.
		idle(85 * 31);
		touch(MotionEvent.ACTION_UP);
		idle(500);
		// Reload disables the pull button at once; its sound plays within 20 ms, the pull image
		// shows pulled by 600 ms, the drop sound, a full magazine and the rest image come by 1200
		// ms, and both buttons work again by 2200 ms.
		click(R.id.reloadbutton);
		assertFalse(a.pullButton.isClickable());
		assertEquals(View.INVISIBLE, a.reloadButton.getVisibility());
		idle(20);
		assertEquals(1, plays("reloadSoundPool", R.raw.amb_pistol_reload));
		assertFalse(a.triggerButton.isClickable());
		idle(580);
		assertEquals(R.drawable.pull_pulled, image(R.id.topbutton));
		idle(600);
		assertEquals(1, plays("dropSoundPool", R.raw.amb_dud));
		assertEquals(30, a.ammoCount);
		assertEquals(R.drawable.pull_rest, image(R.id.topbutton));
		assertFalse(a.triggerButton.isClickable());

		idle(1000);
		assertTrue(a.pullButton.isClickable());
		assertTrue(a.triggerButton.isClickable());
		// Every bullet's spent-round animation is cleared by the refill.
		for (int id = 1000; id < 1030; id++) assertNull(a.findViewById(id).getAnimation());
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(31, shots());
		assertEquals(29, a.ammoCount);
	}

	@Test
	public void hiddenReloadButtonIsIgnoredButPullAlwaysReloads() throws Exception {
		idle(600);
		click(R.id.wicon);
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		// After one shot the reload button is still hidden, so clicking it starts nothing, while
		// the pull button starts a reload with ammo left.
		click(R.id.reloadbutton);
		assertTrue(a.pullButton.isClickable());
		idle(2000);
		assertEquals(0, plays("reloadSoundPool", R.raw.amb_pistol_reload));

		click(R.id.topbutton);
		assertFalse(a.pullButton.isClickable());
		idle(2000);
		assertEquals(1, plays("reloadSoundPool", R.raw.amb_pistol_reload));
		assertEquals(30, a.ammoCount);
		assertTrue(a.pullButton.isClickable());
		assertTrue(a.triggerButton.isClickable());
	}

	@Test
	public void settingsApplyWhenDialogCloses() throws Exception {
		idle(600);
		click(R.id.wicon);
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals(29, a.ammoCount);
		assertEquals(1, childCount(R.id.smokeContainer));

		click(R.id.settings2);
		SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// These five toggles are set together and expected to take effect only when the dialog is
		// closed.
		for (int id : new int[] {R.id.ammoBut, R.id.slowBut, R.id.vibrateBut, R.id.smokeBut, R.id.themeBut2}) {
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.closeRel).performClick();
		idle(50);
		assertFalse(dialog.isShowing());
		// Once closed, the magazine is refilled, the tap delay is 340 and the background is the
		// theme colour.
		assertEquals(30, a.ammoCount);
		assertNull(a.findViewById(1029).getAnimation());
		assertEquals(340, a.tapDelay);
		int theme = a.getResources().getColor(R.color.theme_two);
		assertEquals(theme, ((ColorDrawable) a.backgroundLayout.getBackground()).getColor());

		// With these settings a shot keeps ammo at 30, adds no smoke line and vibrates for 150 ms.
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals(2, shots());
		assertEquals(30, a.ammoCount);
		assertEquals(1, childCount(R.id.smokeContainer));
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());

		// Building a new activity shows the theme colour again, so the choice is stored outside
		// the activity instance.
		open();
		assertEquals(theme, ((ColorDrawable) a.backgroundLayout.getBackground()).getColor());
	}

	@Test
	public void backFinishes() {
		click(R.id.backButton);
		assertTrue(a.isFinishing());
	}
}
