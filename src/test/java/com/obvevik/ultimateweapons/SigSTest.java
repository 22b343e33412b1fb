/*
 * Drives the SigS activity under Robolectric with a paused choreographer. A helper advances the
 * clock in 10 ms steps and invalidates the window so view animations get drawn and move on. SigS
 * keeps a 30-round magazine, shown as icons 1000 to 1029 chained left to right below the weapon
 * view, and a mode index that cycles 1, 2, 3. Mode 1 fires every 85 ms while held, mode 2 fires
 * once per press, and mode 3 fires a three-shot burst. Tests cover start-up, each mode, the
 * empty-magazine click, the smoke cap, size fields, reloading, settings applied on dialog close,
 * and the back button.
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
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
public class SigSTest {
	private SigS a;
	/**
	 * The controller is kept so a test can report window focus again after layout.
	 */
	private ActivityController<SigS> controller;

	@Before
	public void start() {
		// Frames come only as the clock is advanced, so view animations take their real time.
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(SigS.class,
				new Intent(RuntimeEnvironment.getApplication(), SigS.class)).setup();
		a = controller.get();
	}

	/** Advances the clock in 10 ms steps, redrawing the window so view animations run. */
	private void idle(long ms) {
		for (long t = 0; t < ms; t += 10) {
			// Invalidating forces a draw pass, which is what advances a running view Animation.
			a.getWindow().getDecorView().invalidate();
			// The last step may be shorter: 25 ms runs as 10, 10 and 5.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - t)));
		}
	}

	private void touch(int action) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the current uptime rather than 0. The touch is at (1,1).
		a.mainButton.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private Object field(String name) throws Exception {
		// Looks up a field declared on SigS itself and opens it for reading. Throws
		// NoSuchFieldException if the name is absent.
		java.lang.reflect.Field f = SigS.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(a);
	}

	private boolean played(String pool, int res) throws Exception {
		// True once that pool has played the resource at least once since it was created or since
		// clearPlayed().
		return shadowOf((SoundPool) field(pool)).wasResourcePlayed(res);
	}

	private int image(int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Half a second after the start: magazine laid out, trigger free. */
	private void ready() {
		// 600 ms leaves a margin past the half-second start delay.
		idle(600);
	}

	@Test
	public void startLaysOutMagazineAndFreesTrigger() {
		// The trigger is locked until the start delay ends.
		assertFalse(a.mainButton.isClickable());
		assertNull(a.findViewById(1000));
		ready();
		ViewGroup game = (ViewGroup) a.findViewById(R.id.activity_main);
		for (int id = 1000; id < 1030; id++) {
			View icon = a.findViewById(id);
			assertSame(game, icon.getParent());
			// getRules() is indexed by RelativeLayout verb constants. Each icon sits below the
			// weapon view, and is either aligned to the parent's left (the first) or right of the
			// previous id, forming one row.
			int[] rules = ((RelativeLayout.LayoutParams) icon.getLayoutParams()).getRules();
			assertEquals(R.id.weapon_view, rules[RelativeLayout.BELOW]);
			if (id == 1000) {
				assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
			} else {
				assertEquals(id - 1, rules[RelativeLayout.RIGHT_OF]);
			}
		}
		assertNull(a.findViewById(1030));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.target_button).getVisibility());
		assertTrue(a.mainButton.isClickable());
		// In the starting mode, a held trigger fires its first shot within 100 ms.
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(29, a.remainingTaps);
	}

	@Test
	public void autoModeFiresWhileHeldAndStopsOnRelease() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		assertSame(field("pressForwardAnim"), a.pressIcon.getAnimation());
		// No bump sound yet at 50 ms; it comes with the first shot.
		idle(50);
		assertFalse(played("soundPoolBump", R.raw.bump));
		idle(250); // shots at 85, 170 and 255 ms
		assertEquals(27, a.remainingTaps);
		assertTrue(played("soundPoolBump", R.raw.bump));
		// Rounds are spent from the highest id down, so three shots move 1027 to 1029 and leave
		// 1026 still.
		for (int id = 1027; id < 1030; id++) {
			assertTrue(a.findViewById(id).getAnimation() instanceof TranslateAnimation);
		}
		assertNull(a.findViewById(1026).getAnimation());
		touch(MotionEvent.ACTION_UP);
		// Releasing drops the handler that repeats shots, so no more fire while released.
		assertNull(a.tapHandler);
		assertSame(field("pressBackAnim"), a.pressIcon.getAnimation());
		idle(500);
		assertEquals(27, a.remainingTaps);
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTheTrigger() {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		idle(200); // shots at 85 and 170 ms
		assertEquals(28, a.remainingTaps);
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(a.tapHandler);
		idle(500);
		assertEquals(28, a.remainingTaps);
		// A fresh hold fires again within 100 ms, so the cancel did not leave the trigger locked.
		touch(MotionEvent.ACTION_DOWN);
		idle(100);
		assertEquals(27, a.remainingTaps);
	}

	@Test
	public void singleModeFiresOnceAPress() {
		ready();
		click(R.id.toggle_button);
		touch(MotionEvent.ACTION_DOWN);
		// Mode 2 fires on ACTION_DOWN: 30 becomes 29 at once and icon 1029 starts moving. Holding
		// adds no shots.
		assertEquals(29, a.remainingTaps);
		assertNotNull(a.findViewById(1029).getAnimation());
		idle(300);
		assertEquals(29, a.remainingTaps);
		touch(MotionEvent.ACTION_UP);
		press();
		assertEquals(28, a.remainingTaps);
	}

	@Test
	public void burstModeFiresThreeThenFreesTrigger() {
		ready();
		click(R.id.toggle_button);
		click(R.id.toggle_button);
		touch(MotionEvent.ACTION_DOWN);
		// A burst locks the trigger until it ends. Two rounds are gone by 250 ms and the third by
		// 350 ms, then the trigger is free.
		assertFalse(a.mainButton.isClickable());
		idle(250);
		assertEquals(28, a.remainingTaps);
		assertFalse(a.mainButton.isClickable());
		idle(100);
		assertEquals(27, a.remainingTaps);
		assertTrue(a.mainButton.isClickable());
		assertNull(a.tapHandler);
		touch(MotionEvent.ACTION_UP);
		touch(MotionEvent.ACTION_DOWN);
		idle(400);
		// The second burst takes 27 down to 24.
		assertEquals(24, a.remainingTaps);
	}

	@Test
	public void modeButtonCyclesWithItsIcon() {
		int[] icons = {R.drawable.smoke_switch_button_n2, R.drawable.smoke_switch_button_n3,
				R.drawable.smoke_switch_button};
		// From mode 1, each click moves 1 to 2 to 3 and back to 1, with the matching icon.
		int[] modes = {2, 3, 1};
		for (int i = 0; i < 3; i++) {
			click(R.id.toggle_button);
			assertEquals(modes[i], a.modeIndex);
			assertEquals(icons[i], image(R.id.toggle_button));
		}
	}

	/** Fires in mode 2 until {@code left} rounds remain. */
	private void fireDownTo(int left) {
		// One click reaches mode 2 only when the mode is 1, which holds for every caller here.
		click(R.id.toggle_button);
		// Each press fires exactly one round in mode 2, so the loop stops right at left.
		while (a.remainingTaps > left) {
			press();
		}
	}

	@Test
	public void emptyMagazineShowsReloadAndClicks() throws Exception {
		ready();
		fireDownTo(2);
		View target = a.findViewById(R.id.target_button);
		assertEquals(View.INVISIBLE, target.getVisibility());
		click(R.id.toggle_button); // burst with two rounds left
		touch(MotionEvent.ACTION_DOWN);
		idle(400);
		touch(MotionEvent.ACTION_UP);
		// A burst with two rounds left fires only those two and stops at 0. The reload control
		// then shows.
		assertEquals(0, a.remainingTaps);
		assertEquals(View.VISIBLE, target.getVisibility());
		// The press that empties the magazine plays no empty click; the next press does.
		assertFalse(played("soundPoolPress", R.raw.decide));
		press();
		assertTrue(played("soundPoolPress", R.raw.decide));
		click(R.id.toggle_button); // mode 1: the held trigger polls but does not count
		touch(MotionEvent.ACTION_DOWN);
		idle(300);
		touch(MotionEvent.ACTION_UP);
		assertEquals(0, a.remainingTaps);
	}

	@Test
	public void lastRoundInSingleModeDoesNotClick() throws Exception {
		ready();
		fireDownTo(1);
		// This press spends the last round.
		press();
		assertEquals(0, a.remainingTaps);
		// The last round in single mode does not click; the following press does.
		assertFalse(played("soundPoolPress", R.raw.decide));
		press();
		assertTrue(played("soundPoolPress", R.raw.decide));
	}

	@Test
	public void smokeKeepsTheFirstTwoAndTheNewestAtTheCap() {
		ready();
		ViewGroup smoke = (ViewGroup) a.findViewById(R.id.tapSmokeLayout);
		// 30 down to 16 is 14 presses, leaving 14 puffs.
		fireDownTo(16);
		View[] before = new View[14];
		for (int i = 0; i < 14; i++) {
			before[i] = smoke.getChildAt(i);
		}
		press(); // the 15th puff reaches the cap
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
		ready(); // laid out, then the window gets focus again
		// The second focus report comes after layout, when the real width is known.
		controller.windowFocusChanged(true);
		float width = a.backgroundLayout.getWidth();
		// 411 dp at xhdpi is about 822 px, inside the band tested.
		assertTrue(width > 481 && width < 1279);
		for (String field : new String[] {"slideDistance", "pulseWidth", "pulseHeight", "pulseTarget",
				"driftX", "driftY", "pulseStart"}) {
			assertTrue(field, ((Number) ReflectionHelpers.getField(a, field)).floatValue() > 0);
		}
	}

	@Test
	public void reloadRefillsAndGivesControlsBack() throws Exception {
		ready();
		click(R.id.target_button); // hidden while the magazine is full: no reload
		assertTrue(a.fireButton.isClickable());
		fireDownTo(0);
		// Lets the firing animations end before reloading.
		idle(1500);
		click(R.id.target_button);
		// The reload locks the fire button and hides the indicator at once. The hit sound follows
		// within 50 ms, and the trigger stays locked throughout.
		assertFalse(a.fireButton.isClickable());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.target_button).getVisibility());
		idle(50);
		assertTrue(played("soundPoolHit", R.raw.hit));
		assertFalse(a.mainButton.isClickable());
		idle(750); // the push is over, the return is under way
		// The fire button shows lmg_btn_fire partway through the reload. By about 3.8 s the
		// magazine is back to 30, the soft click has played, and the reload icon has returned.
		assertEquals(R.drawable.lmg_btn_fire, image(R.id.fire_button));
		idle(3000);
		assertEquals(30, a.remainingTaps);
		assertTrue(played("soundPoolClick", R.raw.soft_click));
		assertEquals(R.drawable.lmg_reload_icon, image(R.id.fire_button));
		for (int id = 1000; id < 1030; id++) {
			assertNull(a.findViewById(id).getAnimation());
		}
		assertTrue(a.fireButton.isClickable());
		assertTrue(a.mainButton.isClickable());
		press();
		assertEquals(29, a.remainingTaps);
		// the fire button reloads too, at any count
		click(R.id.fire_button);
		idle(3000);
		assertEquals(30, a.remainingTaps);
		assertTrue(a.fireButton.isClickable() && a.mainButton.isClickable());
	}

	@Test
	public void settingsApplyWhenTheDialogCloses() throws Exception {
		ready();
		ViewGroup smoke = (ViewGroup) a.findViewById(R.id.tapSmokeLayout);
		fireDownTo(29);
		// One shot left one puff.
		assertEquals(1, smoke.getChildCount());
		click(R.id.settingsButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SettingsDialog);
		assertTrue(dialog.isShowing());
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("ammo", true)
				.putBoolean("slow", true).putBoolean("vibrate", true)
				.putBoolean("smokebool", false).putInt("BackInt", R.color.theme_two).commit();
		dialog.dismiss();
		idle(50);
		// On dismiss, "ammo" refills the magazine, and later presses spend no rounds. "smokebool"
		// false adds no puffs.
		assertEquals(30, a.remainingTaps);
		// The full ARGB value of the stored colour.
		assertEquals(0xFF1B5E20, ((ColorDrawable) a.backgroundLayout.getBackground()).getColor());
		press();
		assertEquals(30, a.remainingTaps);
		assertEquals(1, smoke.getChildCount());
		assertEquals(150, shadowOf((Vibrator) a.getSystemService(Vibrator.class))
				.getMilliseconds());
		// slow: in mode 1 the first shot comes after 340 ms instead of 85
		click(R.id.toggle_button);
		// The two clicks take the mode from 2 through 3 back to 1.
		click(R.id.toggle_button);
		idle(1000);
		// Forgets earlier bump sounds, so only the shots of this hold count.
		shadowOf((SoundPool) field("soundPoolBump")).clearPlayed();
		touch(MotionEvent.ACTION_DOWN);
		idle(300);
		// Silent at 300 ms and a bump by 400 ms fits a first shot at 340 ms.
		assertFalse(played("soundPoolBump", R.raw.bump));
		idle(100);
		assertTrue(played("soundPoolBump", R.raw.bump));
		touch(MotionEvent.ACTION_UP);
	}

	@Test
	public void backButtonFinishes() {
		// The back control ends the activity.
		click(R.id.backOptions);
		assertTrue(a.isFinishing());
	}
}
