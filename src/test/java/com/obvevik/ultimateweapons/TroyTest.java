/*
 * Tests the Troy activity under Robolectric with a paused choreographer and a clock moved one
 * millisecond at a time. Troy holds a 25-round magazine, shown as icons 1000 to 1024 in the game
 * layer, and a toggle mode that starts at 1 (auto while held) and cycles to 2 (semi) and 3
 * (burst). Shots are counted from the fire sound pool's playbacks, read by reflection. Each test
 * calls start() or ready() itself instead of relying on @Before, so the last settings test can
 * store preferences before the activity is built.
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
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
public class TroyTest {
	private Troy troy;

	private Troy start() {
		// The activity is built from an explicit Intent for the class; setup() runs it up to
		// resume.
		troy = Robolectric.buildActivity(Troy.class,
				new Intent(RuntimeEnvironment.getApplication(), Troy.class)).setup().get();
		// Left running, each frame request moves the clock a frame on, so an idleFor runs far past
		// its end while animations ask for frames; paused, frames come only as the clock advances.
		ShadowChoreographer.setPaused(true);
		return troy;
	}

	/** Opens the screen and waits for the magazine to be built. */
	private Troy ready() {
		start();
		// Waits out the half-second delay before the magazine appears.
		idle(500);
		return troy;
	}

	/** Steps a millisecond at a time: a frame waiting for its vsync must not hide later tasks. */
	private void idle(long ms) {
		for (long i = 0; i < ms; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}

	private void touch(int action) {
		// The touch is at (10,10), with times 0 and no meta state.
		troy.findViewById(R.id.triggerButton_id)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private void press() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	private void click(int id) {
		troy.findViewById(id).performClick();
	}

	private int plays(String pool, int res) throws Exception {
		// Reads the private SoundPool field by its declared name, opening it for access.
		Field f = Troy.class.getDeclaredField(pool);
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(troy)).getResourcePlaybacks(res).size();
	}

	private int shots() throws Exception {
		// Each shot plays this resource once, so the playback count is the shot count.
		return plays("fireSoundPool", R.raw.torn_galahad);
	}

	private int imageRes(int id) {
		return shadowOf(((ImageView) troy.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int visibility(int id) {
		return troy.findViewById(id).getVisibility();
	}

	private int projectiles() {
		// Projectiles added to this layer are what the cap test trims.
		return ((ViewGroup) troy.findViewById(R.id.projectileLayer)).getChildCount();
	}

	@Test
	public void startBuildsMagazineThenUnlocksTrigger() {
		start();
		assertFalse(troy.triggerButton.isClickable());
		assertNull(troy.findViewById(1000));
		idle(500);
		ViewGroup game = (ViewGroup) troy.findViewById(R.id.gameLayer);
		// 25 icons, one per round, all direct children of the game layer.
		for (int id = 1000; id < 1025; id++) {
			assertSame(game, troy.findViewById(id).getParent());
		}
		assertNull(troy.findViewById(1025));
		assertTrue(troy.triggerButton.isClickable());
		assertEquals(View.INVISIBLE, visibility(R.id.reloadIndicator_id));
		assertEquals(25, troy.ammoCount);
	}

	@Test
	public void autoFiresWhileHeldAndStopsOnRelease() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		// At 84 ms there is no shot yet. One more ms reaches the first shot at 85 ms, and 170 more
		// covers 170 and 255, for 3 shots.
		idle(84);
		assertEquals(0, shots());
		idle(1 + 85 * 2);
		assertEquals(3, shots());
		assertEquals(22, troy.ammoCount);
		// The top three ids are moving and 1021 is still.
		for (int id = 1022; id < 1025; id++) {
			assertTrue(troy.findViewById(id).getAnimation() instanceof TranslateAnimation);
		}
		assertNull(troy.findViewById(1021).getAnimation());
		touch(MotionEvent.ACTION_UP);
		// Releasing clears the repeat handler, so no shots follow.
		assertNull(troy.holdHandler);
		idle(1000);
		assertEquals(3, shots());
		assertEquals(22, troy.ammoCount);
	}

	@Test
	public void cancelledTouchStopsAutoFireAndFreesTrigger() throws Exception {
		ready();
		touch(MotionEvent.ACTION_DOWN);
		// 171 ms covers the shots at 85 and 170.
		idle(171);
		assertEquals(2, shots());
		touch(MotionEvent.ACTION_CANCEL);
		assertNull(troy.holdHandler);
		idle(500);
		assertEquals(2, shots());
		assertEquals(23, troy.ammoCount);
		// Switching to semi, a press fires at once, so the cancel left the trigger free.
		click(R.id.modeToggle_id);
		press();
		assertEquals(3, shots());
	}

	@Test
	public void projectileLayerKeepsFirstTwoAndNewestAtCap() {
		ready();
		click(R.id.modeToggle_id);
		for (int i = 0; i < 14; i++) {
			press();
		}
		ViewGroup layer = (ViewGroup) troy.findViewById(R.id.projectileLayer);
		List<View> before = new ArrayList<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			before.add(layer.getChildAt(i));
		}
		// One projectile per semi press.
		assertEquals(14, before.size());
		// The 15th projectile trims the layer to the first two plus the newest.
		press();
		assertEquals(3, layer.getChildCount());
		assertSame(before.get(0), layer.getChildAt(0));
		assertSame(before.get(1), layer.getChildAt(1));
		for (View old : before) {
			assertNotSame(old, layer.getChildAt(2));
		}
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void midWidthScreenGetsSwingAndSmokeSizes() {
		// setup() reports focus before the first layout; a device reports it again once laid out.
		troy = Robolectric.buildActivity(Troy.class,
				new Intent(RuntimeEnvironment.getApplication(), Troy.class)).setup().windowFocusChanged(true).get();
		int width = troy.backgroundLayout.getWidth();
		// 411 dp at xhdpi is about 822 px wide.
		assertTrue(width > 481 && width < 1279);
		for (String field : new String[] {"swingDistance", "smokeEndScaleX", "smokeEndScaleY",
				"projectileEndScale", "projectileDriftX", "projectileDriftY", "smokeStartScale"}) {
			assertTrue(field, ((Number) ReflectionHelpers.getField(troy, field)).floatValue() > 0);
		}
	}

	@Test
	public void semiFiresOneShotPerPressWithFlashSwingAndSightRecoil() throws Exception {
		ready();
		click(R.id.modeToggle_id);
		touch(MotionEvent.ACTION_DOWN);
		// Semi fires on ACTION_DOWN, spends the top icon, shows the flash and starts the sight's
		// animation set.
		assertEquals(1, shots());
		assertEquals(24, troy.ammoCount);
		assertTrue(troy.findViewById(1024).getAnimation() instanceof TranslateAnimation);
		assertEquals(View.VISIBLE, visibility(R.id.flashView_id));
		assertTrue(troy.findViewById(R.id.relativeLayout3_id).getAnimation() instanceof AnimationSet);
		// useSwingIn is false within 16 ms and true again after the hold and a second of idling.
		idle(16);
		assertFalse(troy.useSwingIn);
		idle(484);
		// Holding 500 ms adds no shot, and the flash is gone.
		assertEquals(1, shots());
		assertEquals(View.INVISIBLE, visibility(R.id.flashView_id));
		touch(MotionEvent.ACTION_UP);
		idle(1000);
		// The sight slid out and came back; the swing went out and in again.
		assertSame(troy.slideBackAnim, troy.sightView.getAnimation());
		assertTrue(troy.useSwingIn);
		press();
		assertEquals(2, shots());
		assertEquals(23, troy.ammoCount);
	}

	@Test
	public void burstFiresThreeThenFreesTrigger() throws Exception {
		ready();
		click(R.id.modeToggle_id);
		click(R.id.modeToggle_id);
		press();
		// The burst locks the trigger and fires nothing at once. Three shots come 85 ms apart,
		// done by 255 ms, and the trigger is free by 305 ms.
		assertFalse(troy.triggerButton.isClickable());
		assertEquals(0, shots());
		idle(255);
		assertEquals(3, shots());
		assertEquals(22, troy.ammoCount);
		idle(50);
		assertTrue(troy.triggerButton.isClickable());
		assertNull(troy.holdHandler);
		idle(500);
		assertEquals(3, shots());
		press();
		idle(300);
		// A second burst brings the totals to 6 shots and 19 rounds.
		assertEquals(6, shots());
		assertEquals(19, troy.ammoCount);
	}

	@Test
	public void modeButtonCyclesWithItsIcon() {
		ready();
		assertEquals(1, troy.toggleMode);
		int[] icons = {R.drawable.semi_btn, R.drawable.burst_btn, R.drawable.auto_btn};
		for (int i = 0; i < 3; i++) {
			click(R.id.modeToggle_id);
			// i = 0 gives mode 2, i = 1 gives 3, and i = 2 wraps to 1.
			assertEquals(i == 2 ? 1 : i + 2, troy.toggleMode);
			assertEquals(icons[i], imageRes(R.id.modeToggle_id));
		}
	}

	@Test
	public void lastRoundShowsReloadAndEmptyPressesClick() throws Exception {
		ready();
		click(R.id.modeToggle_id);
		// 24 semi presses leave one round, and the reload control is still hidden.
		for (int i = 0; i < 24; i++) {
			press();
		}
		assertEquals(View.INVISIBLE, visibility(R.id.reloadIndicator_id));
		assertEquals(0, plays("emptySoundPool", R.raw.empty));
		press();
		assertEquals(0, troy.ammoCount);
		assertEquals(View.VISIBLE, visibility(R.id.reloadIndicator_id));
		// The press that fires the last round does not click.
		assertEquals(0, plays("emptySoundPool", R.raw.empty));
		// One empty press in each mode: 2, 3, 1.
		for (int mode = 0; mode < 3; mode++) {
			// Modes run 2, 3, then 1. The 400 ms wait covers the burst delay. Each empty press
			// clicks once and leaves the trigger free.
			press();
			idle(400);
			assertEquals(mode + 1, plays("emptySoundPool", R.raw.empty));
			assertTrue(troy.triggerButton.isClickable());
			click(R.id.modeToggle_id);
		}
		// Empty presses fire nothing, so shots stay at the magazine's 25.
		assertEquals(25, shots());
		assertEquals(0, troy.ammoCount);
	}

	@Test
	public void reloadRefillsAndUnlocksEverything() throws Exception {
		ready();
		click(R.id.modeToggle_id);
		// A tap on the hidden reload control does nothing.
		click(R.id.reloadIndicator_id);
		assertTrue(troy.fireButton.isClickable());
		for (int i = 0; i < 25; i++) {
			press();
		}
		idle(300);
		click(R.id.reloadIndicator_id);
		// The reload locks the fire button and hides the indicator at once.
		assertFalse(troy.fireButton.isClickable());
		assertEquals(View.INVISIBLE, visibility(R.id.reloadIndicator_id));
		// By 550 ms the swing sound has played and the fire button shows another image. By 1080 ms
		// the click plays, the image changes again and the magazine is full. The trigger stays
		// locked until about 2 s after the reload.
		idle(550);
		assertEquals(1, plays("swingSoundPool", R.raw.swing));
		assertFalse(troy.triggerButton.isClickable());
		assertEquals(0x7f020088, imageRes(R.id.fireButton_id));
		idle(530);
		assertEquals(1, plays("clickSoundPool", R.raw.ui_click));
		assertEquals(0x7f020087, imageRes(R.id.fireButton_id));
		assertEquals(25, troy.ammoCount);
		assertFalse(troy.triggerButton.isClickable());
		idle(1000);
		assertTrue(troy.fireButton.isClickable());
		assertTrue(troy.triggerButton.isClickable());
		// The shown code fixes these values after a reload control reload: touchActive true and
		// roundState 2.
		assertTrue(troy.touchActive);
		assertEquals(2, troy.roundState);
		for (int id = 1000; id < 1025; id++) {
			assertNull(troy.findViewById(id).getAnimation());
		}
		press();
		// 25 earlier shots plus this one.
		assertEquals(26, shots());
		assertEquals(24, troy.ammoCount);
		// The fire button reloads at any time.
		click(R.id.fireButton_id);
		idle(2000);
		assertEquals(25, troy.ammoCount);
		// After a fire button reload, roundState is 3.
		assertEquals(3, troy.roundState);
		assertTrue(troy.triggerButton.isClickable());
	}

	@Test
	public void settingsDialogAppliesPrefsWhenClosed() throws Exception {
		ready();
		click(R.id.modeToggle_id);
		press();
		press();
		assertEquals(23, troy.ammoCount);
		// Two semi presses add two projectiles.
		assertEquals(2, projectiles());
		Vibrator vibrator = (Vibrator) troy.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());

		click(R.id.menuButton_id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SettingsDialog);
		assertTrue(dialog.isShowing());
		// Preferences are written while the dialog is open, and Troy applies them when it is
		// dismissed.
		PreferenceManager.getDefaultSharedPreferences(troy).edit().putBoolean("ammo", true)
				.putBoolean("slow", true).putBoolean("vibrate", true)
				.putBoolean("smokebool", false).putInt("BackInt", 0x7f070019).commit();
		dialog.dismiss();
		idle(20);

		// "ammo" refills on dismiss, and "slow" sets shotDelay to 340 ms, against the default of
		// 85 ms.
		assertEquals(25, troy.ammoCount);
		assertEquals(340, troy.shotDelay);
		assertEquals(0xFF1B5E20, ((ColorDrawable) troy.backgroundLayout.getBackground()).getColor());
		// With "ammo" on, the press fires but keeps 25 rounds. With "smokebool" false, the
		// projectile layer does not grow. With "vibrate" on, it vibrates for 150 ms.
		press();
		idle(100);
		assertEquals(3, shots());
		assertEquals(25, troy.ammoCount);
		assertEquals(2, projectiles());
		assertEquals(150, shadowOf(vibrator).getMilliseconds());

		// Slow auto fire: one shot every 340 ms.
		click(R.id.modeToggle_id);
		// The two clicks take the mode from 2 through 3 back to 1 (auto).
		click(R.id.modeToggle_id);
		touch(MotionEvent.ACTION_DOWN);
		// The first slow auto shot comes at exactly 340 ms.
		idle(339);
		assertEquals(3, shots());
		idle(1);
		assertEquals(4, shots());
		touch(MotionEvent.ACTION_UP);
	}

	@Test
	public void settingsCloseWithDefaultsRestoresNormalSpeedAndTheme() {
		// Written before the activity is built, so Troy reads them at start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("slow", true).putInt("BackInt", 0x7f070018).commit();
		ready();
		// Stored choices apply at start.
		assertEquals(340, troy.shotDelay);
		assertEquals(0xFFFFEB3B, ((ColorDrawable) troy.backgroundLayout.getBackground()).getColor());
		click(R.id.menuButton_id);
		// Clearing while the dialog is open means that on dismiss every setting falls back to its
		// default.
		PreferenceManager.getDefaultSharedPreferences(troy).edit().clear().commit();
		ShadowDialog.getLatestDialog().dismiss();
		idle(20);
		assertEquals(85, troy.shotDelay);
		assertFalse(troy.ammoMode);
		assertTrue(troy.smokeEnabled);
		// With no "BackInt", the background comes from the back_theme drawable.
		assertEquals(R.drawable.back_theme,
				shadowOf(troy.backgroundLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backFinishesScreen() {
		ready();
		// The back button ends the activity.
		click(R.id.backButton);
		assertTrue(troy.isFinishing());
	}
}
