/*
 * Robolectric tests of the SR22 weapon screen. It has a twenty-round magazine of tile views with
 * ids 1000 to 1019, auto, single and burst fire modes, capped sparks, a reload tile and indicator,
 * settings and back. Unlike the R15 tests, frames run unpaused while the activity is built and are
 * paused only afterwards, and idle() moves the clock one millisecond at a time. A tile counts as
 * dropped while it has any animation, and sound playbacks come from private SoundPool fields read
 * by reflection. The mode starts at auto, so one singleMode() click gives single fire and two give
 * burst.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SR22Test {
	private SR22 sr;

	@Before
	public void start() {
		// With frames unpaused, setup's frame callbacks run without the clock having to move.
		ShadowChoreographer.setPaused(false);
		sr = Robolectric.buildActivity(SR22.class,
				new Intent(RuntimeEnvironment.getApplication(), SR22.class)).setup().get();
		// From here on frames come every 15 ms of clock, so animations take their real time.
		ShadowChoreographer.setPaused(true);
	}

	private static void idle(long ms) {
		// One-millisecond steps run every frame and posted callback at its own time; idle(3000)
		// makes 3000 looper calls.
		for (long i = 0; i < ms; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	private void touch(int action) {
		// The event is built with down time and event time 0 at point (10, 10), inside the button,
		// and dispatched directly so the fire button's touch handling sees each action on its own.
		sr.fireButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private void click(int id) {
		sr.findViewById(id).performClick();
	}

	private int image(int id) {
		return shadowOf(((ImageView) sr.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int plays(String pool, int rawId) throws Exception {
		Field f = SR22.class.getDeclaredField(pool);
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(sr)).getResourcePlaybacks(rawId).size();
	}

	/**
	 * This is true for any animation set on the tile, whether it has finished or not; a reload
	 * clears them.
	 */
	private boolean dropped(int tileId) {
		return sr.findViewById(tileId).getAnimation() != null;
	}

	private int children(int id) {
		return ((ViewGroup) sr.findViewById(id)).getChildCount();
	}

	private void ready() {
		// 500 ms is enough for the magazine to be built and the trigger to be enabled.
		idle(500);
	}

	private void singleMode() {
		click(R.id.fire_mode_view);
	}

	private void emptyInSingleMode() {
		ready();
		singleMode();
		// Twenty single presses spend the whole magazine.
		for (int i = 0; i < 20; i++) {
			press();
		}
	}

	@Test
	public void startBuildsMagazineThenEnablesTrigger() {
		// Before the magazine is ready, the trigger is not clickable and the background is the
		// back_theme drawable.
		assertFalse(sr.fireButton.isClickable());
		assertEquals(R.drawable.back_theme,
				shadowOf(sr.findViewById(R.id.shooter_background_layout).getBackground())
						.getCreatedFromResId());
		ready();
		ViewGroup tiles = (ViewGroup) sr.findViewById(R.id.ammotiles);
		for (int id = 1000; id < 1020; id++) {
			View tile = sr.findViewById(id);
			assertTrue(tile instanceof ImageView);
			assertEquals(tiles, tile.getParent());
		}
		assertNull(sr.findViewById(1020));
		assertEquals(View.INVISIBLE, sr.reloadIndicator.getVisibility());
		assertTrue(sr.fireButton.isClickable());
	}

	@Test
	public void autoFiresWhileHeldAndStopsOnRelease() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		// No shot by 80 ms. By 280 ms three have fired, taken from tiles 1019, 1018 and 1017.
		idle(80);
		assertEquals(20, sr.ammoCount);
		idle(200);
		assertEquals(17, sr.ammoCount);
		assertTrue(dropped(1019) && dropped(1018) && dropped(1017));
		assertFalse(dropped(1016));
		assertEquals(3, plays("fireSoundPool", R.raw.sr22_shot));
		touch(MotionEvent.ACTION_UP);
		idle(1000);
		assertEquals(17, sr.ammoCount);
		assertNull(sr.holdHandler);
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTheTrigger() {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		idle(200);
		assertEquals(18, sr.ammoCount);
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(sr.holdHandler);
		idle(500);
		assertEquals(18, sr.ammoCount);
		// After cancel a single-mode press still fires, so the trigger was freed.
		singleMode();
		press();
		assertEquals(17, sr.ammoCount);
	}

	@Test
	public void releaseBeforeFirstDelayFiresNothing() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		// A release at 50 ms comes before the first auto shot and cancels it.
		idle(50);
		touch(MotionEvent.ACTION_UP);
		idle(500);
		assertEquals(20, sr.ammoCount);
		assertEquals(0, plays("fireSoundPool", R.raw.sr22_shot));
	}

	@Test
	public void singleModeFiresOneShotPerPress() throws Exception {
		ready();
		singleMode();
		// Single mode fires during DOWN itself: tile 1019 drops, one shot sound plays, the flash
		// shows and one spark is added, all before the clock moves.
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(19, sr.ammoCount);
		assertTrue(dropped(1019));
		assertFalse(dropped(1018));
		assertEquals(1, plays("fireSoundPool", R.raw.sr22_shot));
		assertEquals(View.VISIBLE, sr.flashView.getVisibility());
		assertEquals(1, children(R.id.sparklayout));
		// After 500 ms the flash is hidden, and holding the trigger has fired nothing more.
		idle(500);
		assertEquals(19, sr.ammoCount);
		assertEquals(View.INVISIBLE, sr.flashView.getVisibility());
		touch(MotionEvent.ACTION_UP);
		press();
		assertEquals(18, sr.ammoCount);
		assertTrue(dropped(1018));
	}

	@Test
	public void sparksKeepTheFirstTwoAndTheNewestAtTheCap() {
		ready();
		singleMode();
		ViewGroup sparks = (ViewGroup) sr.findViewById(R.id.sparklayout);
		for (int i = 0; i < 14; i++) {
			// Fourteen presses give fourteen sparks.
			press();
		}
		View[] before = new View[14];
		for (int i = 0; i < 14; i++) {
			before[i] = sparks.getChildAt(i);
		}
		// The fifteenth press trims the layer to the first two sparks and adds the new one,
		// leaving 3.
		press();
		assertEquals(3, sparks.getChildCount());
		assertSame(before[0], sparks.getChildAt(0));
		assertSame(before[1], sparks.getChildAt(1));
		for (View old : before) {
			assertNotSame(old, sparks.getChildAt(2));
		}
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsRecoilAndEffectSizes() {
		// The window gains focus once the layout has its size, as on a device.
		sr.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		// 411 dp at xhdpi is about 822 px wide, inside the 482 to 1278 px band. The Float cast
		// means each field must hold a boxed float, and each must be positive.
		assertTrue(sr.backgroundLayout.getWidth() > 481 && sr.backgroundLayout.getWidth() < 1279);
		for (String field : new String[] {"slideDistance", "flashScaleX", "flashScaleY", "sparkScale",
				"sparkDriftX", "sparkDriftY", "smokeScaleStart"}) {
			assertTrue(field, (Float) ReflectionHelpers.getField(sr, field) > 0);
		}
	}

	@Test
	public void burstFiresThreeThenGivesTriggerBack() {
		ready();
		singleMode();
		// Two clicks from auto select burst.
		singleMode();
		touch(MotionEvent.ACTION_DOWN);
		// The trigger locks during DOWN and stays locked even after UP, which does not cut the
		// burst short.
		assertFalse(sr.fireButton.isClickable());
		touch(MotionEvent.ACTION_UP);
		idle(280);
		// Three rounds have fired by 280 ms. The trigger returns between 280 and 320 ms, and the
		// handler is cleared.
		assertEquals(17, sr.ammoCount);
		assertFalse(sr.fireButton.isClickable());
		idle(40);
		assertTrue(sr.fireButton.isClickable());
		assertNull(sr.holdHandler);
		idle(500);
		assertEquals(17, sr.ammoCount);
		touch(MotionEvent.ACTION_DOWN);
		// A held burst press fires just three more (17 to 14) in 300 ms, and the trigger is
		// clickable again while still held.
		idle(300);
		assertEquals(14, sr.ammoCount);
		assertTrue(sr.fireButton.isClickable());
	}

	@Test
	public void modeButtonCyclesWithIcon() {
		assertEquals(R.drawable.mode_auto, image(R.id.fire_mode_view));
		int[] icons = {R.drawable.mode_single, R.drawable.mode_burst, R.drawable.mode_auto};
		for (int i = 0; i < 3; i++) {
			click(R.id.fire_mode_view);
			// After click i the mode is 2, then 3, then back to 1.
			assertEquals(i == 2 ? 1 : i + 2, sr.fireModeSwitch);
			assertEquals(icons[i], image(R.id.fire_mode_view));
		}
	}

	@Test
	public void emptyMagazineShowsReloadAndClicks() throws Exception {
		ready();
		singleMode();
		for (int i = 0; i < 19; i++) {
			press();
		}
		// After 19 presses one round is left, and the indicator is still hidden.
		assertEquals(View.INVISIBLE, sr.reloadIndicator.getVisibility());
		assertEquals(0, plays("emptySoundPool", R.raw.sr22_empty));
		press();
		assertEquals(0, sr.ammoCount);
		assertEquals(View.VISIBLE, sr.reloadIndicator.getVisibility());
		// The last round drops tile 1000, the lowest id.
		assertTrue(dropped(1000));
		// The press that fires the last round does not click.
		assertEquals(0, plays("emptySoundPool", R.raw.sr22_empty));
		press();
		assertEquals(0, sr.ammoCount);
		assertEquals(1, plays("emptySoundPool", R.raw.sr22_empty));
		assertEquals(20, plays("fireSoundPool", R.raw.sr22_shot));
	}

	@Test
	public void emptyBurstClicksAndReleasesTrigger() throws Exception {
		emptyInSingleMode();
		int clicks = plays("emptySoundPool", R.raw.sr22_empty);
		// From single mode, this click selects burst. On an empty magazine a burst press clicks
		// once, the trigger stays clickable, and no handler remains after release.
		singleMode();
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(sr.fireButton.isClickable());
		assertEquals(clicks + 1, plays("emptySoundPool", R.raw.sr22_empty));
		touch(MotionEvent.ACTION_UP);
		assertNull(sr.holdHandler);
		idle(500);
		assertEquals(0, sr.ammoCount);
	}

	@Test
	public void reloadRefillsAndGivesControlsBack() throws Exception {
		ready();
		singleMode();
		press();
		press();
		idle(300);
		// The indicator click makes the reload tile clickable, and clicking the tile locks it for
		// the reload.
		click(R.id.reload_indicator);
		assertTrue(sr.reloadButton.isClickable());
		click(R.id.reload_tile);
		assertFalse(sr.reloadButton.isClickable());
		idle(600);
		// By 600 ms the hit sound has played, the trigger is locked and the tile shows its
		// reloading image.
		assertTrue(plays("hitSoundPool", R.raw.sr22_hit) > 0);
		assertFalse(sr.fireButton.isClickable());
		assertEquals(R.drawable.tile_reloading, image(R.id.reload_tile));
		idle(3000);
		// About 3.6 s after the tile click, the reload sound has played, the tile shows loaded, 20
		// rounds are back with tiles 1019 and 1018 cleared, and both controls are clickable again.
		assertTrue(plays("reloadSoundPool", R.raw.sr22_reload) > 0);
		assertEquals(R.drawable.tile_loaded, image(R.id.reload_tile));
		assertEquals(20, sr.ammoCount);
		assertFalse(dropped(1019) || dropped(1018));
		assertTrue(sr.reloadButton.isClickable());
		assertTrue(sr.fireButton.isClickable());
		press();
		assertEquals(19, sr.ammoCount);
		assertTrue(dropped(1019));
	}

	@Test
	public void reloadIndicatorReloadsEmptyMagazine() {
		emptyInSingleMode();
		// On an empty magazine, the indicator alone starts the reload and hides itself.
		click(R.id.reload_indicator);
		assertEquals(View.INVISIBLE, sr.reloadIndicator.getVisibility());
		idle(3000);
		assertEquals(20, sr.ammoCount);
		assertFalse(dropped(1000));
		press();
		assertEquals(19, sr.ammoCount);
	}

	@Test
	public void settingsApplyWhenDialogCloses() {
		ready();
		singleMode();
		press();
		click(R.id.options);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SettingsDialog);
		assertTrue(dialog.isShowing());
		for (int id : new int[] {R.id.ammoBut, R.id.slowBut, R.id.vibrateBut, R.id.smokeBut,
				R.id.themeBut2, R.id.closeRel}) {
			dialog.findViewById(id).performClick();
		}
		idle(50);
		// Closing the dialog refills the magazine to 20 with no tile dropped, sets dropDelay to
		// 340 and paints the theme_two colour.
		assertEquals(20, sr.ammoCount);
		assertFalse(dropped(1019));
		assertEquals(340, sr.dropDelay);
		assertEquals(sr.getResources().getColor(R.color.theme_two),
				((ColorDrawable) sr.backgroundLayout.getBackground()).getColor());
		int sparks = children(R.id.sparklayout);
		// With the toggles on, a single press keeps the count at 20, adds no spark and vibrates
		// for 150 ms.
		press();
		assertEquals(20, sr.ammoCount);
		assertEquals(sparks, children(R.id.sparklayout));
		Vibrator vibrator = (Vibrator) sr.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void backFinishes() {
		// Back works at once, without waiting for the magazine to be built.
		click(R.id.back_button);
		assertTrue(sr.isFinishing());
	}
}
