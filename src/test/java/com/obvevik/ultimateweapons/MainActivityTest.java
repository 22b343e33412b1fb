/*
 * Robolectric tests of the launcher screen. It shows a pager of two pages, and the five buttons on
 * each (ids 100 to 500) start weapon screens; the header holds share and store links, and a rating
 * prompt can appear at start. Each test builds a fresh activity through start(), and click()
 * returns the intent, if any, that a clicked view started. The rating tests steer the prompt
 * through the default preference keys promptStarts, promptFirstStart and promptStopAsking.
 * makeDue() seeds those keys, and a new prompt is detected by comparing the latest dialog before
 * and after a start.
 */
package com.obvevik.ultimateweapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PACKAGE = "com.obvevik.ultimateweapons";

	/**
	 * setup() takes the activity through create, start, resume and visible. The main looper clock
	 * is then moved 500 ms, so work the activity posted with a delay up to that long has run
	 * before any view is checked.
	 */
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	/**
	 * Returns null when the click starts nothing. getNextStartedActivity removes the intent it
	 * returns, so each call sees only intents started since the previous one.
	 */
	private Intent click(MainActivity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startFillsThePagerWithTwoPagesOfFiveButtons() {
		MainActivity activity = start();
		ViewPager pager = activity.findViewById(R.id.pager);
		// Two adapter pages and two pager children mean both pages exist as views. The loop then
		// needs ids 100, 200, 300, 400 and 500 on each page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, pager.getChildCount());
		for (int page = 0; page < 2; page++)
			for (int id = 100; id <= 500; id += 100)
				assertNotNull(pager.getChildAt(page).findViewById(id));
		assertEquals("More apps", ((TextView) activity.findViewById(R.id.right)).getText().toString());
		assertEquals("Share", ((TextView) activity.findViewById(R.id.center)).getText().toString());
	}

	@Test
	public void weaponButtonsOpenTheScreenOfTheShownPage() {
		MainActivity activity = start();
		ViewPager pager = activity.findViewById(R.id.pager);
		// Buttons are always taken from the first page view, whichever item is shown. So the
		// expected screen depends only on the current item.
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		// Rows are the shown page and columns the button index. The null at row 1, column 4 means
		// the fifth button on the second page must start nothing.
		Class<?>[][] screens = {{BulgAk.class, Core15.class, Troy.class, R15.class, SigS.class},
				{Ak47.class, WeaponVariantTwo.class, Shot1.class, SR22.class, null}};
		for (int shown = 0; shown < 2; shown++) {
			pager.setCurrentItem(shown, false);
			for (int button = 0; button < 5; button++) {
				// Ids are 100 times the one-based index: button 0 is id 100 and button 4 is id
				// 500.
				Intent intent = click(activity, page.findViewById(100 * (button + 1)));
				if (screens[shown][button] == null) {
					assertNull(intent);
					continue;
				}
				assertEquals(screens[shown][button].getName(), intent.getComponent().getClassName());
				assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
				// the screen opens from the pager's intent
				Robolectric.buildActivity(screens[shown][button].asSubclass(Activity.class), intent).setup();
			}
		}
	}

	@Test
	public void shareSendsTheMessageThroughAChooser() {
		MainActivity activity = start();
		Intent chooser = click(activity, activity.findViewById(R.id.center));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the end of the text is fixed by the test: it must finish with the package name.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PACKAGE));
	}

	@Test
	public void headerLinksOpenTheStore() {
		MainActivity activity = start();
		Intent more = click(activity, activity.findViewById(R.id.right));
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// The more-apps link uses the in-app store scheme, while the developer link is a web
		// address.
		assertEquals("market://search?q=pub:ExampleStudio", more.getDataString());
		Intent developer = click(activity, activity.findViewById(R.id.left2));
		assertEquals(Intent.ACTION_VIEW, developer.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", developer.getDataString());
	}

	/**
	 * These are the same default preferences the activity uses. Robolectric gives each test a
	 * fresh application, so every test begins with no stored starts.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Makes the prompt due at the next start: nine starts so far, the first eight days ago. */
	private void makeDue() {
		// commit writes the values synchronously, so the next start() reads them. Eight days is 8
		// * 86,400,000 = 691,200,000 ms, and the L keeps the product in long arithmetic.
		prefs().edit().putInt("promptStarts", 9)
				.putLong("promptFirstStart", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
	}

	/**
	 * ShadowAlertDialog keeps reporting the last dialog across starts, so comparing the latest
	 * dialog before and after is the only way to tell whether this start showed a new one.
	 */
	private AlertDialog promptAfterStart() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		start();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == before ? null : latest;
	}

	private void press(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		// Idling lets work posted by the button click run before the test checks preferences or
		// started intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingPromptShowsOnlyOnceDue() {
		// Nine plain starts show no prompt.
		for (int i = 0; i < 9; i++)
			assertNull(promptAfterStart());
		// Ten starts, but not yet a week since the first.
		assertNull(promptAfterStart());
		// This overwrites the counters left by the ten real starts, so only the seeded state
		// decides the next start.
		makeDue();
		AlertDialog prompt = promptAfterStart();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
	}

	@Test
	public void rateOpensTheStorePageAndStopsAsking() {
		makeDue();
		AlertDialog prompt = promptAfterStart();
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		// The store page is read from the application shadow, which records activities started
		// through the application, not only those started by this activity.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=" + PACKAGE, store.getDataString());
		// The due state is seeded again, so the missing prompt comes from Rate having stopped it,
		// not from the counters.
		makeDue();
		assertNull(promptAfterStart());
	}

	@Test
	public void noThanksStopsAsking() {
		makeDue();
		press(promptAfterStart(), DialogInterface.BUTTON_NEGATIVE);
		makeDue();
		assertNull(promptAfterStart());
	}

	@Test
	public void laterAndCancelStartTheCountAgain() {
		makeDue();
		press(promptAfterStart(), DialogInterface.BUTTON_NEUTRAL);
		// Later resets the start count to 0 instead of stopping the prompt. The -1 default tells a
		// missing key apart from a stored zero.
		assertEquals(0, prefs().getInt("promptStarts", -1));
		assertNull(promptAfterStart());

		makeDue();
		// Cancelling acts like Later: the count is reset, no stop flag is set, and a later due
		// state shows the prompt again.
		promptAfterStart().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs().getInt("promptStarts", -1));
		assertFalse(prefs().getBoolean("promptStopAsking", false));
		makeDue();
		assertNotNull(promptAfterStart());
	}
}
