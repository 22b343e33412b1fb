/*
 * Checks under Robolectric that the settings dialog's toggles swap their on and off images and
 * write booleans to the default SharedPreferences, that theme buttons store an int under
 * "BackInt", that a new dialog shows stored values, and that its rows are evenly spaced. Each test
 * starts with a fresh Activity and a dialog that @Before has already shown. The image helper reads
 * which drawable resource an ImageButton was built from, so assertions compare resource ids rather
 * than pixels.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
	private SettingsDialog dialog;
	private SharedPreferences prefs;

	@Before
	public void showDialog() {
		// setup() takes the activity through create, start and resume, so it can host the dialog's
		// window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The same preferences the dialog writes to, so tests can read the effect of each click.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		dialog = new SettingsDialog(activity, R.style.dialog);
		dialog.show();
	}

	private int image(int id) {
		// The shadow records the resource id the drawable was created from. The cast fails if the
		// id is not an ImageButton.
		return shadowOf(((ImageButton) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void togglesFlipImageAndPreference() {
		// keys[i] pairs with ids[i]. Each getBoolean default is the opposite of the expected
		// value, so a key that was never written fails the check.
		String[] keys = {"ammo", "slow", "vibrate"};
		int[] ids = {R.id.ammoBut, R.id.slowBut, R.id.vibrateBut};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(R.drawable.toggle_off, image(ids[i]));
			dialog.findViewById(ids[i]).performClick();
			assertEquals(R.drawable.toggle_on, image(ids[i]));
			assertTrue(prefs.getBoolean(keys[i], false));
			dialog.findViewById(ids[i]).performClick();
			assertEquals(R.drawable.toggle_off, image(ids[i]));
			assertFalse(prefs.getBoolean(keys[i], true));
		}
	}

	@Test
	public void smokeStartsOnAndWarnsOnlyWhenTurnedOn() {
		// Unlike the other toggles, smoke shows on when no preference is stored.
		assertEquals(R.drawable.toggle_on, image(R.id.smokeBut));
		dialog.findViewById(R.id.smokeBut).performClick();
		assertEquals(R.drawable.toggle_off, image(R.id.smokeBut));
		assertFalse(prefs.getBoolean("smokebool", true));
		// Turning smoke off shows no toast; only turning it on warns.
		assertNull(ShadowToast.getLatestToast());

		dialog.findViewById(R.id.smokeBut).performClick();
		assertEquals(R.drawable.toggle_on, image(R.id.smokeBut));
		assertTrue(prefs.getBoolean("smokebool", false));
		assertEquals("Smoke effect may reduce performance", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void themeButtonsStoreBackground() {
		// Every theme button overwrites the same "BackInt" key, so the value is checked after each
		// click, with 0 as the default for an unwritten key.
		dialog.findViewById(R.id.themeBut2).performClick();
		assertEquals(0x7f070019, prefs.getInt("BackInt", 0));
		dialog.findViewById(R.id.themeBut3).performClick();
		assertEquals(0x7f070018, prefs.getInt("BackInt", 0));
		dialog.findViewById(R.id.themeBut1).performClick();
		assertEquals(0x7f020085, prefs.getInt("BackInt", 0));
	}

	@Test
	public void storedTogglesShowOnAndCloseDismisses() {
		// commit() writes synchronously, so the dialog built next sees both values.
		prefs.edit().putBoolean("ammo", true).putBoolean("slow", true).commit();
		dialog.dismiss();
		// A theme of 0 lets Dialog use the context's default dialog theme.
		dialog = new SettingsDialog(dialog.getContext(), 0);
		dialog.show();
		assertEquals(R.drawable.toggle_on, image(R.id.ammoBut));
		assertEquals(R.drawable.toggle_on, image(R.id.slowBut));
		// vibrate was never stored, so it stays off.
		assertEquals(R.drawable.toggle_off, image(R.id.vibrateBut));

		dialog.findViewById(R.id.closeRel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xhdpi")
	public void focusStacksTogglesAndLabelsInRowsWithSmallGaps() {
		// The first pass sizes the dialog to the screen; the next focus change finds it shorter.
		for (int i = 0; i < 2; i++) {
			// Runs posted layout work before each focus report, so the second report sees the
			// sized dialog.
			shadowOf(Looper.getMainLooper()).idle();
			dialog.onWindowFocusChanged(true);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are a small share of the dialog's own height apart, whatever the screen's slack.
		int gap = dialog.findViewById(R.id.slowBut).getTop() - dialog.findViewById(R.id.ammoBut).getBottom();
		// Example: a dialog 1000 px tall allows at most 18 px between rows.
		assertTrue(gap <= dialog.findViewById(R.id.dialogLayout).getMeasuredHeight() * 0.018f);
		int[] toggles = {R.id.ammoBut, R.id.slowBut, R.id.vibrateBut, R.id.smokeBut, R.id.themeBut1};
		int[] labels = {R.id.itemLab1, R.id.itemLab2, R.id.itemLab3, R.id.itemLab4, R.id.itemLab5};
		for (int i = 1; i < toggles.length; i++) {
			assertEquals(dialog.findViewById(toggles[i - 1]).getBottom() + gap, dialog.findViewById(toggles[i]).getTop());
			assertEquals(dialog.findViewById(labels[i - 1]).getBottom() + gap, dialog.findViewById(labels[i]).getTop());
			// Each label is top-aligned with its toggle in the same row.
			assertEquals(dialog.findViewById(toggles[i]).getTop(), dialog.findViewById(labels[i]).getTop());
		}
	}
}
