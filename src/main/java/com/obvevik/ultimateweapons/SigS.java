/*
 * Runs a one-screen weapon simulator: onCreate wires views, sound pools, ads and saved
 * preferences, then onWindowFocusChanged sizes and places the overlays as fractions of the
 * measured weapon image and rebuilds the shared animations from those sizes. Presses on the main
 * button go through onTouch, which, by modeIndex, posts tapRepeater, calls countdownTap directly,
 * or locks the button and posts a delayed runnable. countdownTap spends remainingTaps by dropping
 * the ammo icons that addAmmoViews laid out with ids from 1000 upward, and each shot runs
 * spawnSmokeEffect for smoke, glow, recoil, sound and vibration. When the count reaches zero
 * tapTarget appears, and tapping it runs triggerFire. applyModeSettings picks fast or slow timing
 * values that the effect methods read each time they run.
 */
package com.obvevik.ultimateweapons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Listens for both clicks and raw touches; the main button is registered for both, while the other
 * controls use onClick only.
 */
public class SigS extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Display height in pixels, read on each focus change; the vertical margins treat the weapon
	 * image as centred in it, with its top at (screenHeight - targetHeight) / 2.
	 */
	private int screenHeight;

	private float layoutWidth;

	private float layoutHeight;

	private TranslateAnimation driftAnim;

	private RotateAnimation spinAnim;

	private ImageView newBubble;

	private RelativeLayout adContainer;

	private AdView adView;

	private InterstitialAd interstitialAd;

	/**
	 * Non-null only between a main-button ACTION_DOWN and its UP or CANCEL in onTouch; a second
	 * DOWN while it is set is swallowed, and release removes tapRepeater from it before clearing
	 * it.
	 */
	Handler tapHandler;

	/**
	 * Created once in onCreate and posted on tapHandler tapDelay ms after a press in mode 1;
	 * onTouch removes it from the handler on release.
	 */
	Runnable tapRepeater;

	/**
	 * Drawable id shown behind the layout; onCreate reads it from the "BackInt" preference with
	 * this as the default, and applyBackground reapplies it.
	 */
	int backgroundRes = R.drawable.sigsauergun;

	/**
	 * Decoded once from bitmapRes in onCreate and shared by each ammo icon; onDestroy recycles it,
	 * so addAmmoViews must not run after that.
	 */
	private Bitmap bubbleBitmap;

	private AnimationSet spinSet;

	// shake animations
	private TranslateAnimation shakeAnim;

	TranslateAnimation shakeBack;

	// fire animations
	private TranslateAnimation fireAnim;

	TranslateAnimation returnAnim;

	private ImageView fallView;

	private TranslateAnimation fallAnim;

	ImageView counterView;

	private ImageView toggleView;

	private SettingsDialog optionsDialog;

	/**
	 * Smoke frames cycled in order by spawnSmokeEffect; the index is advanced before use, so the
	 * first shot shows the second entry.
	 */
	private final static int[] spriteResources = {
			R.drawable.smoke_2_alt, R.drawable.smoke_3_alt,
			R.drawable.smoke_4_alt, R.drawable.smoke_1_alt };

	boolean shakeEnabled, burstDone;

	AnimationSet bounceSet;

	/**
	 * Set on focus change to about 9 percent of the weapon height; fireAnim moves by baseSize / 5
	 * sideways and baseSize * 2 down, and returnAnim reverses that.
	 */
	private float baseSize;

	private RotateAnimation pressBackAnim;

	private RotateAnimation pressForwardAnim;

	private SoundPool soundPoolBump, soundPoolPress, soundPoolAux;

	SoundPool soundPoolHit, soundPoolClick;

	private RelativeLayout topLayout;

	Context appContext;

	boolean slowMode;

	private RotateAnimation tiltInAnim;

	private RotateAnimation tiltOutAnim;

	private AnimationSet slideInSet;

	private TranslateAnimation slideInX, slideOutX;

	ImageView glowView;

	/**
	 * Horizontal shake distance, about 7 percent of the weapon width; with a 1000 px wide image it
	 * is 72 px.
	 */
	private float shiftDistance;

	ImageView cueView;

	ImageView flashView;

	private int tweenShort = 350;

	private int spinDuration = 250;

	private int spinTotal = 500;

	private int driftDuration = 500;

	private float pulseTarget;

	private int iconWidth;

	private int iconHeight;

	private int bubbleWidth;

	private int bubbleHeight;

	private int bubbleLeft;

	private int bubbleTop;

	private int smokeWidth;

	private int smokeHeight;

	private int smokeLeft;

	private int smokeTop;

	private int vibrateMs = 50;

	boolean vibrateEnabled;

	boolean followUpDone;

	private float pulseWidth;

	private float pulseHeight;

	private float driftX;

	private float driftY;

	private long baseDuration = 900;

	private float pulseStart;

	RelativeLayout gameLayout;

	ImageView fireButton;

	/**
	 * Base step in milliseconds, 85 normal or 340 slow; several durations derive from it, for
	 * example startShakeAnimation runs tapDelay << 2 = 340 ms in normal mode.
	 */
	int tapDelay = 85;

	private RelativeLayout wobbleLayout;

	/**
	 * Ammo icons per row in addAmmoViews.
	 */
	int columns = 30;

	boolean smokeEnabled;

	RelativeLayout backgroundLayout;

	private int glowWidth;

	private int glowHeight;

	private int glowLeft;

	private int glowTop;

	ImageView targetView;

	ImageView tapTarget;

	boolean hasStarted = false;

	Button mainButton;

	SharedPreferences prefs;

	int bitmapRes = R.drawable.weapon_icons;

	private ImageButton backButton;

	private ImageButton dialogButton;

	private Vibrator vibrator;

	boolean bounceStarted;

	private int bubbleRes = R.drawable.single_bubble;

	/**
	 * Recoil slide in pixels; the matching tilt is slideDistance / 20 degrees and the bounce
	 * overshoot tension is slideDistance / 3.
	 */
	private float slideDistance;

	private int bumpSoundId = 1;

	private int pressSoundId = 1;

	int hitSoundId = 1;

	int clickSoundId = 1;

	private int fallDuration = 500;

	@Override
	public void onClick(View v) {

		// The controls share this listener and are told apart by view id; the main button has no
		// case here, so the performClick from onTouch changes nothing in this switch.
		switch (v.getId()) {

		case R.id.settingsButton:
			// A new dialog is built on each tap; its dismiss listener is attached after show(),
			// which still catches the later dismissal.
			optionsDialog = new SettingsDialog(this,
					R.style.RoundCornersDialog);
			optionsDialog.show();
			optionsDialog
					.setOnDismissListener(new SigSSettingsDismissListener(this));

			break;

		case R.id.fire_button:
			triggerFire();
			break;

		case R.id.toggle_button:

			// Cycles the tap mode 1, 2, 3 and back to 1, swapping the button image to match;
			// onTouch reads modeIndex on each press.
			switch (modeIndex) {

			case 1:

				modeIndex = 2;

				toggleView.setImageResource(R.drawable.smoke_switch_button_n2);

				break;
			case 2:
				modeIndex = 3;
				toggleView.setImageResource(R.drawable.smoke_switch_button_n3);
				break;
			case 3:
				toggleView.setImageResource(R.drawable.smoke_switch_button);
				modeIndex = 1;
				break;
			}
			break;

		case R.id.target_button:

			// Fires only while the target is showing; countdownTap makes it visible when
			// remainingTaps reaches zero and triggerFire hides it again.
			if (tapTarget.getVisibility() == View.VISIBLE) {
				triggerFire();

			}
			break;

		case R.id.backOptions:

			super.onBackPressed();

			break;
		}

	}

	/**
	 * 1 posts tapRepeater while pressed, 2 runs countdownTap once per press, 3 locks the main
	 * button and posts SigSDelayChainRunnable; any other value only animates the press icon.
	 */
	int modeIndex = 1;// default tap mode

	ImageView pressIcon;

	/**
	 * Returns the press icon from the 20-degree forward tilt; both rotations fill after, so the
	 * icon keeps its last angle between presses.
	 */
	final void playPressBack() {

		pressIcon.startAnimation(pressBackAnim);

	}

	/**
	 * Reuses the shared shakeAnim, so a new call restarts it on the given view and replaces its
	 * listener; the listener receives the same duration for its follow-up step.
	 */
	private void startFadeAnimation(View view, int fadeDurationMs) {

		shakeAnim.setFillAfter(true);

		shakeAnim.setDuration(fadeDurationMs);

		view.startAnimation(shakeAnim);

		shakeAnim
				.setAnimationListener(new SigSDelayedStartListener(this,
						fadeDurationMs));

	}

	/**
	 * Clears the activity's tapHandler so the next ACTION_DOWN in onTouch is accepted again.
	 */
	static void clearTapHandler(SigS activity, Handler handler) {

		activity.tapHandler = null;

	}

	/**
	 * Static bridge to the private startFadeAnimation for code that holds the activity.
	 */
	static void startFade(SigS activity, View view, int fadeDurationMs) {

		activity.startFadeAnimation(view, fadeDurationMs);

	}

	/**
	 * Runs the shared shakeBack with fill-after so the view stays where it ends; like
	 * startFadeAnimation, a repeat call restarts the same instance and replaces its listener.
	 */
	static void startShakeBack(SigS activity, View view, int durationMs) {

		activity.shakeBack.setDuration(durationMs);

		activity.shakeBack.setFillAfter(true);

		view.startAnimation(activity.shakeBack);

		activity.shakeBack
				.setAnimationListener(new SigSAnimationEndResetListener(activity));

	}

	/**
	 * Reapplies backgroundRes to the background layout, so setting backgroundRes first and then
	 * calling this updates the screen.
	 */
	static void applyBackground(SigS activity) {

		activity.backgroundLayout.setBackgroundDrawable(activity.appContext
				.getResources().getDrawable(activity.backgroundRes));

	}

	/**
	 * Builds the shared press, recoil, shake and fire animations from slideDistance, shiftDistance
	 * and baseSize; onCreate calls it before those are measured, so they are zero until
	 * onWindowFocusChanged calls it again with real sizes.
	 */
	private void initAnimations() {

		// press animations

		pressBackAnim = new RotateAnimation(20, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0);
		// This rotates 20 degrees about the top centre over 40 ms.
		pressBackAnim.setDuration(40);
		pressBackAnim.setFillAfter(true);

		// Mirror of pressBackAnim, tilting the icon forward from 0 to 20 degrees when the main
		// button goes down.
		pressForwardAnim = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0);
		pressForwardAnim.setDuration(40);
		pressForwardAnim.setFillAfter(true);

		// wobble layout animation

		slideInSet = new AnimationSet(true);
		bounceSet = new AnimationSet(true);
		// Recoil: slideInSet moves left by slideDistance while tilting, and bounceSet brings it
		// back with an overshoot; for slideDistance 12 the tilt is 0.6 degrees and the tension 4.
		slideInX = new TranslateAnimation(0, -slideDistance, 0, 0f);
		tiltInAnim = new RotateAnimation(0, -slideDistance / 20, Animation.ABSOLUTE,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		tiltOutAnim = new RotateAnimation(-slideDistance / 20, 0, Animation.ABSOLUTE,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		slideInSet.addAnimation(slideInX);
		slideInSet.addAnimation(tiltInAnim);
		// Neither set fills after, so the layout returns to its laid-out place when each ends;
		// fill-before applies the first frame at once.
		slideInSet.setFillAfter(false);
		slideInSet.setFillBefore(true);

		slideOutX = new TranslateAnimation(-slideDistance, 0, 0f, 0f);
		bounceSet.addAnimation(slideOutX);

		bounceSet.addAnimation(tiltOutAnim);
		bounceSet.setFillAfter(false);
		bounceSet.setFillBefore(true);
		bounceSet.setInterpolator(new OvershootInterpolator(slideDistance / 3));

		// shake animations

		shakeAnim = new TranslateAnimation(0, -shiftDistance, 0, 0f);
		shakeBack = new TranslateAnimation(-shiftDistance, 0, 0f, 0f);

		// fire animations

		fireAnim = new TranslateAnimation(0, baseSize / 5, 0f,
				baseSize * 2);
		returnAnim = new TranslateAnimation(baseSize / 5, 0,
				baseSize * 2, 0f);

		// Both legs take fallDuration and fill after; the listeners are attached to the new
		// objects on each rebuild, so a focus-change rebuild keeps them attached.
		fireAnim.setDuration(fallDuration);
		fireAnim.setAnimationListener(new SigSDrawableAnimationListener(this));
		fireAnim.setFillAfter(true);

		returnAnim.setDuration(fallDuration);
		returnAnim.setFillAfter(true);
		returnAnim.setAnimationListener(new SigSEndAnimationListener(this));

	}

	/**
	 * Adds one bubbleRes sprite to spawn_layout that spins while drifting a random distance, and,
	 * with smoke on, a second rotated sprite that grows, fades and falls; spawnSmokeEffect calls
	 * this only on API 15 and below.
	 */
	final void addSpawnedBubble() {

		Random spawnRandom = new Random();

		ImageView spawnView = new ImageView(this);

		RelativeLayout.LayoutParams spawnParams = new RelativeLayout.LayoutParams(
				bubbleWidth, bubbleHeight);

		spawnParams.leftMargin = bubbleLeft;

		spawnParams.topMargin = bubbleTop;

		spawnView.setLayoutParams(spawnParams);

		spawnView.setImageResource(bubbleRes);

		RelativeLayout spawnContainer = (RelativeLayout) findViewById(R.id.spawn_layout);

		spawnContainer.clearDisappearingChildren();

		// At 8 or more children, 6 views from index 1 are removed, so with exactly 8 the first and
		// the last remain before the new views are added.
		if (spawnContainer.getChildCount() >= 8) {

			spawnContainer.clearDisappearingChildren();

			spawnContainer.clearAnimation();

			spawnContainer.removeViews(1, 6);

		}

		spawnContainer.addView(spawnView);

		spinSet = new AnimationSet(true);

		spinAnim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
				.5f, RotateAnimation.RELATIVE_TO_SELF, .5f);

		spinAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		spinAnim.setDuration(spinDuration);
		spinAnim.setRepeatMode(Animation.RESTART);

		// repeatCount is spinTotal / spinDuration, 500 / 250 = 2 normal and 2000 / 1000 = 2 slow,
		// so the spin plays three times in both modes.
		spinAnim.setRepeatCount((int) (spinTotal / spinAnim.getDuration()));

		spinSet.addAnimation(spinAnim);

		// randomX lies between -0.4 and 0.1 of the parent width and randomY between 1 and 2 parent
		// heights, so the sprite drifts mostly down and to the left.
		float randomX = 0.1f + spawnRandom.nextFloat() / -2f;

		float randomY = 1 + spawnRandom.nextFloat();

		driftAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, randomX,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				randomY);

		driftAnim.setDuration(driftDuration);

		spinSet.addAnimation(driftAnim);
		spinSet.setFillAfter(true);

		spawnView.startAnimation(spinSet);

		if (smokeEnabled) {

			ImageView smokeView2 = new ImageView(this);

			RelativeLayout.LayoutParams smokeParams2 = new RelativeLayout.LayoutParams(
					bubbleWidth, bubbleHeight);

			smokeParams2.leftMargin = bubbleLeft;

			smokeParams2.topMargin = bubbleTop;

			smokeView2.setLayoutParams(smokeParams2);

			smokeView2.setImageResource(R.drawable.bubble_image);

			if (Build.VERSION.SDK_INT >= 11) {

				// for rotating smoke
				int randomSmoke = spawnRandom.nextInt(170) + 50 - 120;

				// The angle falls between -70 and 99 degrees.
				smokeView2.setRotation(randomSmoke);
			}

			Animation hideAnim = new AlphaAnimation(1, 0);

			spawnContainer.addView(smokeView2);

			ScaleAnimation scaleAnim2 = new ScaleAnimation(pulseStart / 2,
					pulseWidth, pulseStart / 2, pulseHeight,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			scaleAnim2
					.setDuration(baseDuration + 1000 + spawnRandom.nextInt(3300));

			AnimationSet set3 = new AnimationSet(true);

			set3.setInterpolator(new AccelerateInterpolator());

			TranslateAnimation slideAnim2 = new TranslateAnimation(0, 0, 0f,
					driftY * 3);

			slideAnim2.setDuration(baseDuration / 2);

			hideAnim.setDuration(baseDuration / 3);

			set3.setFillAfter(true);
			// Setting the set's duration makes Android apply it to each child when the set starts,
			// so scale, fade and slide all run 450 ms in normal mode and 1800 ms in slow mode.
			set3.setDuration(baseDuration - baseDuration / 2);

			set3.addAnimation(scaleAnim2);
			set3.addAnimation(hideAnim);
			set3.addAnimation(slideAnim2);

			smokeView2.startAnimation(set3);

		}

	}

	/**
	 * Spends one shot per call while the target is hidden: in ammoMode it plays effects without
	 * counting; otherwise it drops the icon whose id is remainingTaps + 999 and decrements, so
	 * with 30 taps the first call drops id 1029, the last icon addAmmoViews placed.
	 */
	final void countdownTap() {

		if (gameLayout.getChildCount() >= 0) {

			if (tapTarget.getVisibility() == View.INVISIBLE) {

				// near the end of the second phase, show the interstitial if it has loaded
				if (adState == 2 && remainingTaps <= 2) {

					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}

					// -1 matches neither the check here nor the one in triggerFire, so no further
					// interstitial is offered until adState is set back to 2.
					adState = -1;

				}

				if (ammoMode) {

					spawnSmokeEffect();

				} else {

					if (remainingTaps > 0) {

						fallAnim = new TranslateAnimation(0, 0, 0, 150);
						// Drop time is 2 * tapDelay - tapDelay / 2: 170 - 42 = 128 ms normal and
						// 680 - 170 = 510 ms slow; the 150 px fall fills after, so the icon stays
						// lowered.
						fallAnim.setDuration((tapDelay << 1) - (tapDelay / 2));
						fallAnim.setFillAfter(true);

						int iconId = remainingTaps + 1000 - 1;

						// The ids come from addAmmoViews, which numbers icons from 1000 upward in
						// placement order.
						fallView = (ImageView) findViewById(iconId);

						if (iconId >= 1000) {
							fallView.startAnimation(fallAnim);
						}

						spawnSmokeEffect();

					}

					remainingTaps--;

				}
			}

			gameLayout.getChildCount();

			// Checked after the decrement, so the target appears on the same press that spends the
			// last icon.
			if (remainingTaps == 0) {

				tapTarget.setVisibility(View.VISIBLE);
			}

			tapTarget.getVisibility();

		}
	}

	/**
	 * Shots left; it starts at 30, one full row of columns icons, and countdownTap relies on the
	 * id remainingTaps + 999 naming an existing icon.
	 */
	int remainingTaps = 30;

	/**
	 * Read from the "ammo" preference; when true, countdownTap plays effects without lowering
	 * remainingTaps.
	 */
	boolean ammoMode;

	/**
	 * countdownTap and triggerFire act on the interstitial only while this is 2; countdownTap sets
	 * it to -1 after offering the ad.
	 */
	int adState = 1;

	/**
	 * Shakes flashView with new local animations that hide the fields of the same name: out over
	 * tapDelay << 2 ms (340 normal), then a runnable posted after that same delay starts
	 * shakeBack, which lasts tapDelay / 3 ms longer.
	 */
	final void startShakeAnimation() {

		TranslateAnimation shakeAnim = new TranslateAnimation(0, -shiftDistance,
				0, 0f);

		TranslateAnimation shakeBack = new TranslateAnimation(-shiftDistance, 0,
				0f, 0f);

		shakeBack.setDuration((tapDelay << 2) + (tapDelay / 3));

		shakeAnim.setDuration((tapDelay << 2));

		shakeBack.setFillAfter(true);
		shakeAnim.setFillAfter(true);

		flashView.startAnimation(shakeAnim);

		flashView.postDelayed(new SigSStartAnimationRunnable(this, shakeBack), tapDelay << 2);

	}

	// lays out the ammo icons in rows below the weapon image, ids counting up from 1000
	public final void addAmmoViews(int ammoCount, int reserved) {

		int columns = this.columns;

		// Whole rows of columns plus a remainder; with ammoCount 30 this is one row and remainder
		// 0, so rowCount is 30 and ids 1000 to 1029 are used.
		int rows = ammoCount / columns;

		int remainder = ammoCount % columns;

		// Uses measured sizes, so icons get real sizes only once layout has run.
		float weaponWidth = targetView.getMeasuredWidth();

		float backgroundWidth = backgroundLayout.getMeasuredWidth();

		tapTarget.setVisibility(View.INVISIBLE);

		float weaponHeight = targetView.getMeasuredHeight();

		int anchorId;

		int nextId;

		// Backgrounds 1200 px or wider get smaller icons relative to the weapon; these values
		// replace the icon sizes set on focus change.
		if (backgroundWidth >= 1200) {

			iconWidth = (int) (weaponWidth * 0.01310364f);
			iconHeight = (int) (0.1100819f * weaponHeight);
			nextId = 1000;
			anchorId = R.id.weapon_view;

		} else {

			iconWidth = (int) (weaponWidth * 0.02010364f);
			iconHeight = (int) (0.1800819f * weaponHeight);
			nextId = 1000;
			anchorId = R.id.weapon_view;

		}

		while (rows > 0) {

			int rowCount = (rows == 1 && remainder != 0) ? Math.min(columns,
					remainder) : columns;

			int column = 0;

			while (column < rowCount) {

				newBubble = new ImageView(this);

				newBubble.setId(nextId);

				newBubble.setImageBitmap(bubbleBitmap);

				RelativeLayout.LayoutParams ammoParams = new RelativeLayout.LayoutParams(
						iconWidth, iconHeight);

				newBubble.setAdjustViewBounds(true);

				// The first icon of a row pins to the parent's left edge and each later one sits
				// right of the id just before it, which needs ids rising by one along the row.
				if (column == 0) {
					ammoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
							RelativeLayout.TRUE);
				} else {
					ammoParams.addRule(RelativeLayout.RIGHT_OF,
							newBubble.getId() - 1);
				}

				// Icons in a row sit below anchorId: the weapon view for the first row, then the
				// last icon of the previous row.
				ammoParams.addRule(RelativeLayout.BELOW, anchorId);

				newBubble.setLayoutParams(ammoParams);

				gameLayout.addView(newBubble);

				column++;

				nextId++;

			}

			rows--;

			anchorId = nextId - 1;

		}

	}

	/**
	 * Disables fireButton before starting fireAnim so a repeat tap cannot restart it; durations
	 * are refreshed here because applyModeSettings may have changed fallDuration since
	 * initAnimations ran.
	 */
	private void triggerFire() {

		fireButton.setClickable(false);

		fireAnim.setDuration(fallDuration);

		returnAnim.setDuration(fallDuration);

		fireButton.startAnimation(fireAnim);

		tapTarget.setVisibility(View.INVISIBLE);

		gameLayout.clearAnimation();

		// Asks for the next interstitial only while adState is 2.
		if (adState == 2) {
			loadAdRequest();

		}

	}

	/**
	 * Builds a plain request, without the emulator test-device tag used for the banner in
	 * onCreate.
	 */
	private void loadAdRequest() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

	}

	int baseLayoutId = 1030;

	int firstBubbleId = 1000;

	int firstIconId = 1000;

	private int spriteIndex = 0;

	int hitStreamId;

	/**
	 * Plays the per-shot effects: optional smoke in tapSmokeLayout, a brief muzzle glow, the
	 * recoil on wobbleLayout, the bubble on old APIs, the cue fade, the bump sound and optional
	 * vibration.
	 */
	private void spawnSmokeEffect() {

		if (smokeEnabled) {

			// Pre-increment with wrap: 0 becomes 1, and 3 becomes 4, which wraps to 0.
			spriteIndex++;

			if (spriteIndex >= spriteResources.length) {
				spriteIndex = 0;
			}

			int spriteRes = spriteResources[spriteIndex];

			ImageView smokeView = new ImageView(this);

			RelativeLayout.LayoutParams smokeParams = new RelativeLayout.LayoutParams(
					smokeWidth, smokeHeight);

			smokeParams.topMargin = smokeTop;
			smokeParams.leftMargin = smokeLeft;

			smokeView.setLayoutParams(smokeParams);

			Random smokeRandom = new Random();

			if (Build.VERSION.SDK_INT >= 11) {

				// for rotating smoke
				int randomSmoke = smokeRandom.nextInt(5) - 1;

				// This first angle is replaced two lines later; the view ends at -(nextInt(360) -
				// 180), between -179 and 180 degrees.
				smokeView.setRotation(randomSmoke);

				randomSmoke = smokeRandom.nextInt(360) - 180;

				smokeView.setRotation(-randomSmoke);
			}

			RelativeLayout spawnContainer = (RelativeLayout) findViewById(R.id.tapSmokeLayout);

			smokeView.setImageResource(spriteRes);

			spawnContainer.addView(smokeView);

			Animation fadeSmoke = new AlphaAnimation(1, 0);

			TranslateAnimation slideAnim = new TranslateAnimation(0, driftX / 2, 0f,
					-driftY);

			slideAnim.setDuration(baseDuration + smokeRandom.nextInt(2700));

			ScaleAnimation scaleAnim = new ScaleAnimation(.5f, pulseTarget, .5f,
					pulseTarget, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			scaleAnim.setDuration(baseDuration);

			AnimationSet smokeAnimationSet = new AnimationSet(true);

			smokeAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());

			fadeSmoke.setDuration(baseDuration / 8);

			smokeAnimationSet.addAnimation(fadeSmoke);

			smokeAnimationSet.setFillAfter(true);
			smokeAnimationSet.addAnimation(scaleAnim);

			// The set's duration is applied to each child when it starts, so fade, scale and
			// slide, including the slide added after this call, all run baseDuration instead of
			// their own lengths.
			smokeAnimationSet.setDuration(baseDuration);

			smokeAnimationSet.addAnimation(slideAnim);

			smokeAnimationSet.setFillAfter(true);

			smokeView.startAnimation(smokeAnimationSet);

			// At 15 children, 12 views starting at index 2 are removed, so the first two children
			// and the newest are kept.
			if (spawnContainer.getChildCount() >= 15) {

				spawnContainer.clearDisappearingChildren();

				spawnContainer.clearAnimation();

				spawnContainer.removeViews(2, 12);

			}

		}

		// random scale for the muzzle glow

		float scaleZoom = 4f + (new Random().nextFloat()) * 3;

		// scaleZoom lies in [4, 7), so the glow scales 1 to 1.75 wide and about 1.33 to 2.33 tall.
		if (Build.VERSION.SDK_INT >= 11) {

			glowView.setScaleX(scaleZoom / 4);

			glowView.setScaleY(scaleZoom / 3);

		}

		glowView.setVisibility(View.VISIBLE);

		// SigSHideRunnable is posted 20 ms after the glow is made visible.
		glowView.postDelayed(new SigSHideRunnable(this), 20);

		// recoil animation

		slideInX.setDuration(tweenShort / 2);
		// In normal mode the slide and tilt in take 175 ms each, the slide back 350 ms and the
		// tilt back 500 ms; they are set on the shared animations before each start.
		tiltInAnim.setDuration((tweenShort / 2));
		slideOutX.setDuration(tweenShort);
		tiltOutAnim.setDuration(tweenShort + 150);

		// onCreate sets useSequenceAnim, so slideInSet runs and its listener is given
		// wobbleLayout; bounceSet starts here directly only when the flag is false.
		if (useSequenceAnim) {

			wobbleLayout.startAnimation(slideInSet);

		} else {

			wobbleLayout.startAnimation(bounceSet);

		}

		slideInSet.setAnimationListener(new SigSChainAnimationListener(this,
				wobbleLayout));

		bounceSet.setAnimationListener(new SigSFlagAnimationListener(this));

		// API 15 and below also get the spinning bubble from addSpawnedBubble.
		if (android.os.Build.VERSION.SDK_INT <= 15) {

			addSpawnedBubble();

		}

		// The cue fade lasts tapDelay - tapDelay / 3: 85 - 28 = 57 ms normal, 340 - 113 = 227 ms
		// slow.
		startFadeAnimation(cueView, tapDelay - (tapDelay / 3));

		soundPoolBump.play(bumpSoundId, 1.0f, 1.0f, 0, 0, 1.0f);

		if (vibrateEnabled) {

			vibrator.vibrate(vibrateMs);

		}

	}

	/**
	 * Order matters: views and sound pools must exist before initAnimations and the listeners use
	 * them, and mainButton is left unclickable at the end, so onTouch ignores it until something
	 * makes it clickable.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_sigsauer);

		appContext = getApplicationContext();

		adContainer = (RelativeLayout) findViewById(R.id.adSpace);

		adView = new AdView(this);

		adView.setAdSize(AdSize.SMART_BANNER);

		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		adView.loadAd(adRequest);

		adContainer.addView(adView);

		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		loadAdRequest();

		backButton = (ImageButton) findViewById(R.id.backOptions);

		backButton.setOnClickListener(this);

		counterView = (ImageView) findViewById(R.id.counterImage);

		// for shake

		flashView = (ImageView) findViewById(R.id.flashLayout);

		// Each effect sound gets its own pool, so the sounds do not compete for the same stream
		// slots; onPause, onResume and onDestroy treat all five alike.
		soundPoolBump = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolPress = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolHit = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolClick = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolAux = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		useSequenceAnim = true;

		cueView = (ImageView) findViewById(R.id.glowView0);

		// load returns the sample id that play needs; the sample may still be loading for a short
		// time after this returns.
		bumpSoundId = soundPoolBump.load(this, R.raw.bump, 1);

		pressSoundId = soundPoolPress.load(this, R.raw.decide, 1);

		hitSoundId = soundPoolHit.load(this, R.raw.hit, 1);

		clickSoundId = soundPoolClick.load(this, R.raw.soft_click, 1);

		soundPoolAux.load(this, R.raw.soft_click, 1);

		toggleView = (ImageView) findViewById(R.id.toggle_button);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		getSystemService(AUDIO_SERVICE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gameLayout = (RelativeLayout) findViewById(R.id.activity_main);

		fireButton = (ImageView) findViewById(R.id.fire_button);

		targetView = (ImageView) findViewById(R.id.weapon_view);

		pressIcon = (ImageView) findViewById(R.id.press_icon);
		mainButton = (Button) findViewById(R.id.main_button);

		bubbleBitmap = BitmapFactory.decodeResource(appContext.getResources(),
				bitmapRes);

		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");

		tapTarget = (ImageView) findViewById(R.id.target_button);

		glowView = (ImageView) findViewById(R.id.glowView);
		wobbleLayout = (RelativeLayout) findViewById(R.id.wobble_background);
		adContainer = (RelativeLayout) findViewById(R.id.adSpace);

		backgroundLayout = (RelativeLayout) findViewById(R.id.layout_background);
		topLayout = (RelativeLayout) findViewById(R.id.layout_old_new);

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		dialogButton = (ImageButton) findViewById(R.id.settingsButton);

		// Falls back to the default weapon image when the "BackInt" key is absent.
		backgroundRes = prefs.getInt("BackInt", R.drawable.sigsauergun);

		backgroundLayout.setBackgroundDrawable(appContext.getResources()
				.getDrawable(backgroundRes));

		dialogButton.setOnClickListener(this);

		mainButton.setOnTouchListener(this);
		mainButton.setOnClickListener(this);
		toggleView.setOnClickListener(this);
		fireButton.setOnClickListener(this);
		tapTarget.setOnClickListener(this);

		// Preferences are read once here; applyModeSettings must run after slowMode is set, which
		// is why it comes later.
		slowMode = prefs.getBoolean("slow", false);
		ammoMode = prefs.getBoolean("ammo", false);
		vibrateEnabled = prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeEnabled = prefs.getBoolean("smokebool", true);

		initAnimations();

		tapRepeater = new SigSPollRunnable(this);

		applyModeSettings();

		mainButton.setClickable(false);

		targetView.postDelayed(new SigSRetryRunnable(this), 500);

	}

	/**
	 * Sets the timing fields together from slowMode; slow mode multiplies six of them by 4, for
	 * example tapDelay 85 to 340 and baseDuration 900 to 3600, while fallDuration goes from 500 to
	 * 1200 and vibrateMs from 50 to 150.
	 */
	final void applyModeSettings() {

		if (slowMode) {

			fallDuration = 1200;
			tweenShort = 1400;
			spinDuration = 1000;
			spinTotal = 2000;
			driftDuration = 2000;
			tapDelay = 340;
			baseDuration = 3600;
			vibrateMs = 150;

		} else {

			fallDuration = 500;
			tweenShort = 350;
			spinDuration = 250;
			spinTotal = 500;
			driftDuration = 500;
			tapDelay = 85;
			baseDuration = 900;
			vibrateMs = 50;

		}

	}

	boolean unlimitedEnabled;

	boolean useSequenceAnim;

	/**
	 * Frees the banner, the ammo bitmap and all five pools; no shot or ammo layout may run after
	 * this.
	 */
	@Override
	protected void onDestroy() {

		adView.destroy();
		super.onDestroy();

		if (bubbleBitmap != null) {

			bubbleBitmap.recycle();

		}

		soundPoolBump.release();
		soundPoolPress.release();
		soundPoolHit.release();
		soundPoolClick.release();
		soundPoolAux.release();
	}

	/**
	 * autoPause pauses the active streams in each pool, and onResume's autoResume restarts them.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		soundPoolBump.autoPause();
		soundPoolPress.autoPause();
		soundPoolHit.autoPause();
		soundPoolClick.autoPause();
		soundPoolAux.autoPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		soundPoolBump.autoResume();
		soundPoolPress.autoResume();
		soundPoolHit.autoResume();
		soundPoolClick.autoResume();
		soundPoolAux.autoResume();

	}

	/**
	 * Handles only the main button, and only while it is clickable; DOWN and UP return false, so
	 * the button's own touch handling still runs, while duplicate or unmatched events are
	 * consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean result = false;

		switch (v.getId()) {

		case R.id.main_button:

			if (!mainButton.isClickable()) {
				break;
			}

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				if (tapHandler != null) {
					result = true;
					break;
				}

				// The new handler marks the press as active; it is the handler the UP branch
				// removes tapRepeater from.
				tapHandler = new Handler();

				// The empty sound goes by the count before this press fires.
				if (remainingTaps == 0) {
					soundPoolPress.play(pressSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
				}

				switch (modeIndex) {
				case 1:
					tapHandler.postDelayed(tapRepeater, tapDelay);
					break;
				case 2:
					countdownTap();
					break;
				case 3:

					// With shots left, mode 3 locks the button and hands the shot to
					// SigSDelayChainRunnable after tapDelay; the break leaves only the mode
					// switch, so the forward tilt below still plays.
					if (remainingTaps > 0) {

						mainButton.setClickable(false);

						mainButton
								.postDelayed(new SigSDelayChainRunnable(this), tapDelay);

						break;

					}

				}

				pressIcon.startAnimation(pressForwardAnim);

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// An UP or CANCEL with no matching DOWN is consumed with no other effect.
				if (tapHandler == null) {
					result = true;
					break;
				}

				tapHandler.removeCallbacks(tapRepeater);

				tapHandler = null;

				// Mode 3 leaves the icon tilted forward while shots remain and returns it only at
				// zero.
				if (modeIndex != 3) {
					playPressBack();
				}

				if (modeIndex == 3) {
					if (remainingTaps == 0) {
						playPressBack();
					}
				}

				// performClick routes to onClick, which has no case for the main button.
				v.performClick();

				break;
			}

			break;
		}

		return result;

	}

	int clickStreamId;

	/**
	 * Runs on each focus gain and loss, recomputing layout from the current measured weapon size
	 * and rebuilding the shared animations; sizes are fractions of targetView, and each vertical
	 * margin adds (screenHeight - targetHeight) / 2 so the overlays line up with a vertically
	 * centred image.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		screenHeight = getResources().getDisplayMetrics().heightPixels;

		RelativeLayout.LayoutParams params;

		layoutWidth = backgroundLayout.getWidth();

		layoutHeight = backgroundLayout.getHeight();

		final float targetWidth = targetView.getMeasuredWidth();

		final float targetHeight = targetView.getMeasuredHeight();

		// Example with a 1000 x 500 px weapon: shiftDistance 72, iconWidth 17, iconHeight 30,
		// baseSize 46.
		shiftDistance = (int) (targetWidth * 0.0724292f);

		iconWidth = (int) (targetWidth * 0.01710364f);

		iconHeight = (int) (targetHeight * 0.0600819f);

		baseSize = (int) (targetHeight * 0.0924292f);

		// These fields take one set of values above 481 px and the other at 481 px or less.
		if (layoutWidth > 481) {

			// With the 1000 px image, slideDistance is 12 here and 17 on layouts 481 px wide or
			// less.
			slideDistance = (int) (targetWidth * 0.0124292f);

			pulseWidth = (int) (targetWidth * 0.00710994f);

			pulseHeight = (int) (targetHeight * 0.00811241f);

			pulseTarget = (int) (targetWidth * 0.0028292f);

			driftX = (targetWidth * 0.07210994f);

			driftY = (targetHeight * 0.07210994f);

			pulseStart = (targetWidth * 0.00090994f);
		}

		if (layoutWidth <= 481) {

			slideDistance = (int) (targetWidth * 0.0174292f);

			pulseWidth = (int) (targetWidth * 0.02210994f);

			pulseHeight = (int) (targetHeight * 0.02611241f);

			pulseTarget = (int) (targetWidth * 0.0120292f);

			driftX = targetWidth * 0.22210994f;

			driftY = targetHeight * 0.06210994f;

			pulseStart = (targetWidth * 0.00470994f);
		}

		bubbleWidth = (int) (targetWidth * 0.07210994f);

		bubbleHeight = (int) (targetHeight * 0.03611241f);

		bubbleLeft = (int) (targetWidth * 0.3894292f);

		// Example: screenHeight 800 and targetHeight 500 give 150 + 182.08 - 1, so bubbleTop is
		// 331.
		bubbleTop = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.3641593f - 1);

		RelativeLayout.LayoutParams cueParams = new RelativeLayout.LayoutParams(
				(int) (targetWidth * 0.07910994f),
				(int) (targetHeight * 0.03311241f));
		cueParams.leftMargin = (int) (targetWidth * 0.3894292f);
		cueParams.topMargin = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.3681593f - 1);
		cueView.setLayoutParams(cueParams);

		RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(
				(int) (targetWidth * 0.09910994f),
				(int) (targetHeight * 0.05311241f));

		counterParams.leftMargin = (int) (targetWidth * 0.3724292f);

		counterParams.topMargin = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.3521593f - 1);

		counterView.setLayoutParams(counterParams);

		RelativeLayout.LayoutParams fireParams = new RelativeLayout.LayoutParams((int) (targetWidth * 0.090408f),
				(int) (targetHeight * 0.3000354f));
		fireParams.leftMargin = (int) (targetWidth * 0.404292f);

		fireParams.topMargin = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.4203653f - 1);

		fireButton.setLayoutParams(fireParams);

		// for shake

		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
				(int) (targetWidth * 0.10010994f),
				(int) (targetHeight * 0.02411241f));

		backgroundParams.leftMargin = (int) (targetWidth * 0.2974292f);

		backgroundParams.topMargin = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.3421593f - 1);

		flashView.setLayoutParams(backgroundParams);

		RelativeLayout.LayoutParams pressParams = new RelativeLayout.LayoutParams(
				(int) (targetWidth * 0.02003364f),
				(int) (targetHeight * 0.0501695f));

		pressParams.leftMargin = (int) (targetWidth * 0.364292f);

		pressParams.topMargin = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.4700627f - 1);

		pressIcon.setLayoutParams(pressParams);

		RelativeLayout.LayoutParams triggerParams = new RelativeLayout.LayoutParams(
				(int) (targetWidth * 0.09503364f),
				(int) (targetHeight * 0.3271695f));

		triggerParams.leftMargin = (int) (targetWidth * 0.3059182f);

		triggerParams.topMargin = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.3877627f - 1);

		mainButton.setLayoutParams(triggerParams);

		// for shake animations

		initAnimations();

		// initAnimations has just run with the new distances; the ad strip takes a ninth of the
		// layout height at the bottom and topLayout a seventh directly above it.
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) layoutHeight / 9);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		adContainer.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) layoutHeight / 7);
		params.addRule(RelativeLayout.ABOVE, R.id.adSpace);

		topLayout.setLayoutParams(params);

		// settings button

		params = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.2026036f),
				(int) (layoutHeight * 0.15236364f));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dialogButton.setLayoutParams(params);

		// back button

		params = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.1826036f),
				(int) (layoutHeight * 0.18236364f));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.2926037f),
				(int) (layoutHeight * 0.14117f));

		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		tapTarget.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams((int) (layoutWidth * 0.15236364f),
				(int) (layoutHeight * 0.15236364f));
		params.addRule(RelativeLayout.LEFT_OF, R.id.settingsButton);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		toggleView.setLayoutParams(params);

		// Smoke and glow sit near the right edge, at about 81 and 88 percent of the weapon width;
		// spawnSmokeEffect reads the smoke fields on each shot, while the glow gets its layout
		// params below.
		smokeWidth = (int) (targetWidth * 0.11410364f);

		smokeHeight = (int) (targetHeight * 0.2200819f);

		smokeLeft = (int) (targetWidth * 0.8077082f);

		smokeTop = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.2600027f - 1);

		glowWidth = (int) (targetWidth * 0.07410364f);

		glowHeight = (int) (targetHeight * 0.1700819f);

		glowLeft = (int) (targetWidth * 0.8777082f);

		glowTop = (int) ((screenHeight - targetHeight) / 2
				+ targetHeight * 0.3000027f - 1);

		params = new RelativeLayout.LayoutParams(glowWidth, glowHeight);

		params.topMargin = glowTop;
		params.leftMargin = glowLeft;

		glowView.setLayoutParams(params);

	}

}
