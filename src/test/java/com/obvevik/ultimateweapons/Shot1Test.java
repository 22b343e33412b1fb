/*
 * Drives the Shot1 activity under Robolectric with a paused choreographer, so animation frames and
 * delayed posts happen only as the test advances the clock. Touches go straight to the fire
 * button. Shots are counted from the fire sound pool's playbacks, which are read through
 * reflection along with other private fields. The magazine is checked through bullet icons with
 * ids 1000 to 1004 that are added to the game area. Tests cover the start delay, firing and the
 * muzzle flash, the smoke cap, size fields for the screen width, emptying and reloading, settings
 * applied when the dialog closes, and the back button.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
public class Shot1Test {
	private Shot1 a;

	@Before
	public void open() {
		// Focus is reported after setup, as a device reports it once the window is shown.
		a = Robolectric.buildActivity(Shot1.class, new Intent(RuntimeEnvironment.getApplication(), Shot1.class))
				.setup().windowFocusChanged(true).get();
		// Frames come only as the clock is advanced, so running animations cannot move it on.
		ShadowChoreographer.setPaused(true);
	}

	/** Advances the clock a millisecond at a time, so every frame and posted step comes on time. */
	private void idle(long ms) {
		for (long t = 0; t < ms; t++) {
			// One-millisecond steps run each due task at its own time, rather than letting one
			// long idle skip past frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	private void touch(int action) {
		// Down time and event time are 0, the event is at (0,0), and there is no meta state. It
		// reaches the button's touch handling directly, without a click.
		a.fireButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private int plays(String pool, int raw) {
		// Reads the private SoundPool field by name. The shadow then lists each playback of the
		// given raw resource.
		SoundPool p = ReflectionHelpers.getField(a, pool);
		return shadowOf(p).getResourcePlaybacks(raw).size();
	}

	private int children(int id) {
		// Throws ClassCastException if the id is not a ViewGroup.
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	/** Shots so far as the fire sound counts them, and each shot's bullet icon moved. */
	private void assertShots(int n) {
		assertEquals(n, plays("fireSoundPool", R.raw.boom));
		assertEquals(5 - n, a.ammo);
		for (int id = 1000; id < 1005; id++) {
			// Icons are spent from the highest id down. After n shots, ids 1005-n to 1004 have an
			// animation and the rest have none. Example: n = 2 means 1003 and 1004 are moving
			// while 1000 to 1002 are still.
			assertEquals("icon " + id, id >= 1005 - n, a.findViewById(id).getAnimation() != null);
		}
	}

	@Test
	public void startLaysOutMagazineAndEnablesTriggerAfterHalfASecond() {
		// A touch before the 500 ms start delay fires nothing: there are no icons yet and ammo is
		// still 5.
		touch(MotionEvent.ACTION_DOWN);
		assertNull(a.findViewById(1000));
		assertEquals(5, a.ammo);
		idle(500);
		assertTrue(a.fireButton.isClickable());
		for (int id = 1000; id < 1005; id++) {
			assertTrue(a.findViewById(id) instanceof ImageView);
			assertSame(a.gameArea, a.findViewById(id).getParent());
		}
		// Exactly five icons, matching the five rounds.
		assertNull(a.findViewById(1005));
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
	}

	@Test
	public void eachPressFiresOneShot() {
		idle(500);
		View gun = a.findViewById(R.id.gunView);
		// The shot fires on ACTION_DOWN, not on release.
		touch(MotionEvent.ACTION_DOWN);
		assertShots(1);
		assertEquals(View.VISIBLE, a.muzzleFlash.getVisibility());
		assertSame(ReflectionHelpers.getField(a, "pressAnimation"), gun.getAnimation());
		assertSame(ReflectionHelpers.getField(a, "recoilAnimation"), a.findViewById(R.id.recoilLayout).getAnimation());
		// The shot adds one smoke puff to gameSpace2 at once.
		assertEquals(1, children(R.id.gameSpace2));
		// The flash is still up at 19 ms and gone by 21 ms.
		idle(19);
		assertEquals(View.VISIBLE, a.muzzleFlash.getVisibility());
		idle(2);
		assertEquals(View.INVISIBLE, a.muzzleFlash.getVisibility());
		// The muzzle's slide is followed by its return, and the falling piece and smoke appear.
		assertSame(a.slideAnimation, a.muzzleView.getAnimation());
		assertEquals(50, a.slideAnimation.getDuration());
		assertEquals(2, children(R.id.gameSpace));
		// Holding for another 500 ms fires nothing more, so there is no auto fire.
		idle(500);
		assertShots(1);
		touch(MotionEvent.ACTION_UP);
		assertSame(ReflectionHelpers.getField(a, "releaseAnimation"), gun.getAnimation());
		press();
		assertShots(2);
	}

	@Test
	public void smokePuffsKeepTheFirstTwoAndTheNewestAtTheCap() {
		idle(500);
		ViewGroup puffs = (ViewGroup) a.findViewById(R.id.gameSpace2);
		// Reloads come after the 5th and 10th shots, so 14 presses leave 14 puffs.
		for (int i = 0; i < 14; i++) {
			if (a.ammo == 0) {
				a.reloadIndicator.performClick();
			}
			press();
		}
		List<View> before = new ArrayList<>();
		for (int i = 0; i < 14; i++) {
			before.add(puffs.getChildAt(i));
		}
		// The 15th puff reaches the cap. All but the first two puffs are removed and the new one
		// is added, which leaves 3.
		press();
		assertEquals(3, puffs.getChildCount());
		assertSame(before.get(0), puffs.getChildAt(0));
		assertSame(before.get(1), puffs.getChildAt(1));
		assertFalse(before.contains(puffs.getChildAt(2)));
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsRecoilAndSmokeSizes() {
		// 411 dp at xhdpi (density 2) gives about 822 px, inside the width band this test targets.
		assertTrue(a.backgroundLayout.getWidth() > 481 && a.backgroundLayout.getWidth() < 1279);
		for (String field : new String[] {"recoilDistance", "smokeScaleMax", "smokeEndScaleY", "flashScaleEnd",
				"smokeDriftX", "smokeDriftY", "smokeScaleStart"}) {
			// Checks only that each size field was set to a positive value for this band.
			assertTrue(field, ((Number) ReflectionHelpers.getField(a, field)).floatValue() > 0);
		}
	}

	@Test
	public void emptyMagazineShowsReloadAndClicks() {
		idle(500);
		// Clicking the hidden reload control on a full magazine changes nothing: five presses
		// still empty it.
		a.reloadIndicator.performClick();
		for (int i = 0; i < 4; i++) {
			press();
		}
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
		press();
		assertShots(5);
		assertEquals(View.VISIBLE, a.reloadIndicator.getVisibility());
		// The press that empties the magazine does not click. Each later press plays the no-ammo
		// sound once and fires nothing.
		assertEquals(0, plays("clickSoundPool", R.raw.noammo));
		press();
		press();
		assertEquals(2, plays("clickSoundPool", R.raw.noammo));
		assertShots(5);
	}

	@Test
	public void reloadRefillsAndFiresAgain() {
		idle(500);
		for (int i = 0; i < 5; i++) {
			press();
		}
		idle(200);
		a.reloadIndicator.performClick();
		// Here the reload is immediate: ammo is 5 straight after the click.
		assertEquals(5, a.ammo);
		assertTrue(a.fireButton.isClickable());
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
		for (int id = 1000; id < 1005; id++) {
			assertNull(a.findViewById(id).getAnimation());
		}
		assertEquals(0, plays("reloadSoundPool", R.raw.show));
		press();
		assertEquals(4, a.ammo);
		// The 5 earlier shots plus this one.
		assertEquals(6, plays("fireSoundPool", R.raw.boom));
	}

	@Test
	public void settingsApplyWhenTheDialogCloses() {
		idle(500);
		press();
		idle(200);
		a.findViewById(R.id.optionsButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SettingsDialog);
		assertTrue(d.isShowing());
		// Preferences are written while the dialog is open, and the activity applies them when it
		// is dismissed.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("ammo", true).putBoolean("slow", true)
				.putBoolean("vibrate", true).putBoolean("smokebool", false).putInt("BackInt", 0x7f070019).commit();
		d.dismiss();
		idle(20);
		// The "ammo" setting restores the earlier shot's round and stops the top icon's animation.
		assertEquals(5, a.ammo);
		assertNull(a.findViewById(1004).getAnimation());
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
		// "slow" gives 200 ms, against the default of 50 ms seen in the next test.
		assertEquals(200, a.recoilDurationMs);
		assertEquals(a.getResources().getColor(R.color.theme_two),
				((ColorDrawable) a.backgroundLayout.getBackground()).getColor());
		// Puff count before firing. With "smokebool" false, it must not grow.
		int smoke = children(R.id.gameSpace2);
		// Six presses would empty a normal magazine. With "ammo" on, the count stays 5, the reload
		// control never shows, and the fire sound reaches 1 + 6 = 7.
		for (int i = 0; i < 6; i++) {
			press();
		}
		idle(20);
		assertEquals(7, plays("fireSoundPool", R.raw.boom));
		assertEquals(5, a.ammo);
		assertEquals(View.INVISIBLE, a.reloadIndicator.getVisibility());
		assertEquals(smoke, children(R.id.gameSpace2));
		assertEquals(200, a.slideAnimation.getDuration());
		Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		// With "vibrate" on, the last vibration lasts 150 ms.
		assertEquals(150, shadowOf(v).getMilliseconds());
	}

	@Test
	public void closingSettingsWithDefaultsAppliesDefaultBackground() {
		a.findViewById(R.id.optionsButton).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		idle(20);
		// With nothing stored, the background is built from the gold_leaf drawable and the other
		// settings keep their defaults.
		assertEquals(R.drawable.gold_leaf, shadowOf(a.backgroundLayout.getBackground()).getCreatedFromResId());
		assertEquals(50, a.recoilDurationMs);
		assertFalse(a.ammoMode);
	}

	@Test
	public void backFinishes() {
		a.findViewById(R.id.backShotButton).performClick();
		assertTrue(a.isFinishing());
	}
}
