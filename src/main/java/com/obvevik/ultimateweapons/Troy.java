/*
 * Runs one weapon-firing screen. Touches on the trigger button fire shots according to a
 * three-state fire mode, and each shot can use up a tile from an ammo grid, spawn projectile and
 * smoke views, flash, swing the weapon layout, and play sound and vibration. onCreate wires up the
 * views, sound pools, ads and preferences, then builds placeholder animations;
 * onWindowFocusChanged sizes every view from the measured target view and rebuilds those
 * animations with the real distances. decrementAmmo is the shared per-shot entry point and hands
 * off to fireProjectile. When the count reaches zero the reload indicator appears, and clicking it
 * calls endRound.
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
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Random;

/**
 * Is both the click and the touch listener for its own views. onTouch handles the trigger's press
 * and release, and onClick routes every other button by view id.
 */
public class Troy extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * fireProjectile steps through these frames using frameIndex, incrementing before reading and
	 * wrapping at the length, so shots use indices 1, 2, 3, 0, 1 and so on.
	 */
	private final static int projectileFrames[] = new int[] {
			R.drawable.smoke_tiny_1, R.drawable.smoke_tiny_3,
			R.drawable.smoke_tiny_medium, R.drawable.smoke_tiny_big };

	/**
	 * Non-null only between a trigger ACTION_DOWN and the matching ACTION_UP or ACTION_CANCEL. A
	 * second down while it is set is ignored, and an up while it is null does nothing.
	 */
	Handler holdHandler;
	/**
	 * Created in onCreate. In toggle mode 1 it is posted shotDelay ms after the press and removed
	 * again on release.
	 */
	Runnable holdRunnable;
	boolean touchActive;
	boolean ready;
	boolean unlimitedEnabled;
	boolean initFlag;
	boolean shakeEnabled;
	boolean isActive;
	int clickStreamId;
	int lastSoundId;

	// Background and Theme
	int backgroundResId = R.drawable.light_back; // Default background
	// ---------------------TILES----------------------//
	int idBase = 1025;
	int tileIdStart = 1000;
	int rowIdStart = 1000;
	/**
	 * With the default 25 rounds this gives exactly one full row.
	 */
	int tilesPerRow = 25; // Tiles in one row of the ammo grid
	int tileResId = R.drawable.wood_variant_small;
	/**
	 * Decoded once in onCreate, shared by every tile view in the grid, and recycled in onDestroy.
	 */
	private Bitmap tileBitmap;

	Context appContext;
	private ImageView tileView;
	ImageView reloadIndicator;
	ImageView flashView;
	RelativeLayout gameLayer;
	RelativeLayout backgroundLayout;
	private RelativeLayout bannerLayout;
	private RelativeLayout swingLayout;
	private RelativeLayout bottomLayout;
	Button triggerButton;
	ImageView targetView;
	ImageView sightView;
	private ImageView ammoSlotView;
	ImageView fireButton;
	ImageView labelView;
	private ImageView knobView;

	private ImageButton backButton;
	private ImageButton menuButton;
	private SettingsDialog settingsDialog;

	// GAME MECHANICS
	private RotateAnimation pressAnimOut;
	private RotateAnimation pressAnimIn;
	private TranslateAnimation pressSlideAnim;
	private AnimationSet smokeSet;
	private AnimationSet swingInSet;
	AnimationSet swingOutSet;
	private TranslateAnimation swingInTranslate;
	private TranslateAnimation swingOutTranslate;
	private TranslateAnimation smokeDrift;
	private RotateAnimation swingRotateIn;
	private RotateAnimation swingRotateOut;
	private RotateAnimation smokeSpin;
	TranslateAnimation slideInAnim;
	private TranslateAnimation slideOutAnim;
	TranslateAnimation slideBackAnim;
	private TranslateAnimation ammoSlideAnim;
	private float layoutWidth;
	private float layoutHeight;

	private Vibrator vibrator;
	/**
	 * These defaults equal the normal-speed values; applySpeedSettings overwrites them all from
	 * slowMode.
	 */
	private int smokeSpinDuration = 250;
	private long baseDuration = 900L;
	private int vibrateDuration = 50;
	private int swingDuration = 350;
	private int smokeLifetime = 500;
	private int smokeDriftDuration = 500;
	int shotDelay = 85;
	/**
	 * Lowered by one per shot outside ammoMode. When it reaches 0 the reload indicator becomes
	 * visible, which blocks further decrements while it stays visible.
	 */
	int ammoCount = 25;
	private int tileHeight, tileWidth;
	/**
	 * Both distances are set in onWindowFocusChanged: slideDistance from the target's height and
	 * smallSlideDistance from its width.
	 */
	private float slideDistance;
	private float smallSlideDistance;
	private int slideDuration = 500;
	private int flashWidth, flashHeight, flashLeftMargin, flashTopMargin;
	private int smokeWidth, smokeHeight, smokeLeftMargin, smokeTopMargin;
	private int projectileWidth, projectileHeight, projectileLeftMargin, projectileTopMargin;
	private float projectileEndScale, projectileDriftX, projectileDriftY, smokeStartScale;
	private int smokeResId = R.drawable.diff_smoke;

	private int screenHeight;

	private float swingDistance;
	private SoundPool fireSoundPool;
	/**
	 * Replaced in onCreate by the id that SoundPool.load returns; the same applies to the other
	 * sound ids below.
	 */
	private int fireSoundId = 1;
	private SoundPool emptySoundPool;
	private int emptySoundId = 1;
	private com.google.android.gms.ads.AdView bannerAd;
	private com.google.android.gms.ads.InterstitialAd interstitialAd;
	SoundPool swingSoundPool;
	int swingSoundId = 1;
	SoundPool clickSoundPool;
	int clickSoundId = 1;
	private SoundPool reserveSoundPool;
	private float smokeEndScaleY;
	private float smokeEndScaleX;

	private int frameIndex = 0;
	private ImageView modeToggleView;

	// MODE VARIABLES
	boolean ammoMode;
	/**
	 * Fire mode. 1 repeats shots while held through holdRunnable, 2 fires once per press, and 3
	 * posts a TroyLoopTask. Clicking the mode toggle cycles 1 to 2 to 3 and back to 1, swapping
	 * the button image each time.
	 */
	int toggleMode = 1;
	SharedPreferences prefs;
	/**
	 * Set true in onCreate, so fireProjectile starts swingInSet rather than swingOutSet.
	 */
	boolean useSwingIn;
	boolean smokeEnabled;
	boolean vibrateEnabled;
	boolean slowMode;

	/**
	 * At 2, endRound loads an interstitial and decrementAmmo may show it once ammoCount is 2 or
	 * less; after that check it is set to -1.
	 */
	int roundState = 1;

	/**
	 * Rotates the knob from 30 degrees back to 0, undoing pressAnimOut from a trigger press.
	 */
	final void startPressAnimation() {
		knobView.startAnimation(pressAnimIn);
	}

	/**
	 * The animation object is shared, so each call resets its duration and replaces its listener.
	 * fireProjectile passes shotDelay - shotDelay / 3, which is 85 - 28 = 57 ms at normal speed.
	 */
	void slideOut(View view, int duration) {
		slideOutAnim.setFillAfter(true);
		slideOutAnim.setDuration(duration);
		view.startAnimation(slideOutAnim);
		slideOutAnim.setAnimationListener(new TroyDelayedStartListener(this, duration));
	}

	/**
	 * Reverses slideOut from -smallSlideDistance back to 0, and attaches a
	 * TroyAnimationEndResetListener on each call.
	 */
	void slideBack(View view, int duration) {
		slideBackAnim.setDuration(duration);
		slideBackAnim.setFillAfter(true);
		view.startAnimation(slideBackAnim);
		slideBackAnim.setAnimationListener(new TroyAnimationEndResetListener(this));
	}

	/**
	 * Reapplies backgroundResId to the background layout; onCreate does the same with the value
	 * read from the "BackInt" preference.
	 */
	void applyBackground() {
		backgroundLayout.setBackgroundDrawable(appContext.getResources()
				.getDrawable(backgroundResId));
	}

	/**
	 * Builds animations from swingDistance, smallSlideDistance and slideDistance, so it must run
	 * after those are set. The first call in onCreate sees them at 0, and onWindowFocusChanged
	 * calls it again with measured values. The durations of the swing parts are not set here;
	 * fireProjectile sets them before every shot.
	 */
	private void initAnimations() {
		// Knob rotation for pressing and releasing the trigger.
		pressAnimIn = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		pressAnimIn.setDuration(40);
		pressAnimIn.setFillAfter(true);
		// Both knob rotations pivot at the horizontal centre of the knob's top edge and last 40
		// ms, so press and release mirror each other.
		pressAnimOut = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		pressAnimOut.setDuration(40);
		pressAnimOut.setFillAfter(true);

		// For when you shoot animation. Swing towards sight.
		swingInSet = new AnimationSet(true);
		swingOutSet = new AnimationSet(true);
		swingInTranslate = new TranslateAnimation(0, -swingDistance, 0, 0);
		// The tilt in degrees is a twentieth of the swing distance in pixels. For example,
		// swingDistance 12 gives -0.6 degrees, pivoting at x 0.5 px and the view's vertical
		// centre.
		swingRotateIn = new RotateAnimation(0, -swingDistance / 20,
				Animation.ABSOLUTE, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		swingRotateOut = new RotateAnimation(-swingDistance / 20, 0,
				Animation.ABSOLUTE, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		swingInSet.addAnimation(swingInTranslate);
		swingInSet.addAnimation(swingRotateIn);
		// With fillBefore and no fillAfter, the swing layout is drawn at its start state and snaps
		// back to rest when the set ends.
		swingInSet.setFillAfter(false);
		swingInSet.setFillBefore(true);

		swingOutTranslate = new TranslateAnimation(-swingDistance, 0, 0, 0);
		swingOutSet.addAnimation(swingOutTranslate);
		swingOutSet.addAnimation(swingRotateOut);
		swingOutSet.setFillAfter(false);
		swingOutSet.setFillBefore(true);
		// The overshoot tension grows with swingDistance; 12 px gives a tension of 4.
		swingOutSet.setInterpolator(new OvershootInterpolator(swingDistance / 3));

		slideOutAnim = new TranslateAnimation(0, -smallSlideDistance, 0, 0);
		slideBackAnim = new TranslateAnimation(-smallSlideDistance, 0, 0, 0);
		// Moves the fire button right by a fifth of slideDistance and down by twice it, and
		// slideInAnim plays the reverse. For example, slideDistance 55 gives 11 px right and 110
		// px down.
		pressSlideAnim = new TranslateAnimation(0, slideDistance / 5, 0, 2 * slideDistance);
		slideInAnim = new TranslateAnimation(slideDistance / 5, 0, 2 * slideDistance, 0);
		pressSlideAnim.setDuration(slideDuration);
		pressSlideAnim.setAnimationListener(new TroyStartAnimationListener(this));
		pressSlideAnim.setFillAfter(true);
		slideInAnim.setDuration(slideDuration);
		slideInAnim.setFillAfter(true);
		slideInAnim.setAnimationListener(new TroyResetAnimationListener(this));
	}

	/**
	 * Picks the animation timings for slow or normal speed.
	 */
	final void applySpeedSettings() {
		// Slow mode stretches most timings by four (swing 350 to 1400, shot delay 85 to 340).
		// Animations already built keep their old durations until endRound or fireProjectile
		// reapplies these fields.
		if (slowMode) {
			slideDuration = 1200;
			swingDuration = 1400;
			smokeSpinDuration = 1000;
			smokeLifetime = 2000;
			smokeDriftDuration = 2000;
			shotDelay = 340;
			baseDuration = 3600L;
			vibrateDuration = 150;
		} else {
			slideDuration = 500;
			swingDuration = 350;
			smokeSpinDuration = 250;
			smokeLifetime = 500;
			smokeDriftDuration = 500;
			shotDelay = 85;
			baseDuration = 900L;
			vibrateDuration = 50;
		}
	}

	/**
	 * Disables the fire button so a repeat click cannot restart the slide, then copies the current
	 * slideDuration into both slide animations. Hiding the reload indicator lets decrementAmmo
	 * accept shots again. Loading an ad at roundState 2 prepares the interstitial that
	 * decrementAmmo shows near empty.
	 */
	private void endRound() {
		fireButton.setClickable(false);
		pressSlideAnim.setDuration(slideDuration);
		slideInAnim.setDuration(slideDuration);
		fireButton.startAnimation(pressSlideAnim);
		reloadIndicator.setVisibility(View.INVISIBLE);
		gameLayer.clearAnimation();
		if (roundState == 2) {
			loadAd();
		}
	}

	/**
	 * Adds a spinning smoke view that drifts across the smoke layer, and a second fading, scaling
	 * cloud when smokeEnabled is set. The layer is trimmed before each add so it does not grow
	 * without bound.
	 */
	final void spawnSmoke() {
		Random rand = new Random();
		ImageView smokeView = new ImageView(this);
		LayoutParams smokeParams = new LayoutParams(smokeWidth, smokeHeight);
		smokeParams.leftMargin = smokeLeftMargin;
		smokeParams.topMargin = smokeTopMargin;
		smokeView.setLayoutParams(smokeParams);
		smokeView.setImageResource(smokeResId);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.smokeLayer);
		layout.clearDisappearingChildren();
		// At 8 children, indices 1 to 6 are removed, leaving the first and the newest child, so
		// the layer holds 3 views after the add below.
		if (layout.getChildCount() >= 8) {
			layout.clearDisappearingChildren();
			layout.clearAnimation();
			layout.removeViews(1, 6);
		}
		layout.addView(smokeView);
		this.smokeSet = new AnimationSet(true);
		this.smokeSpin = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.smokeSpin.setInterpolator(new AccelerateDecelerateInterpolator());
		this.smokeSpin.setDuration(smokeSpinDuration);
		this.smokeSpin.setRepeatMode(Animation.RESTART);
		// The repeat count is smokeLifetime divided by the spin duration: 500 / 250 = 2 at normal
		// speed and 2000 / 1000 = 2 in slow mode.
		this.smokeSpin.setRepeatCount((int) (this.smokeLifetime / this.smokeSpin.getDuration()));
		this.smokeSet.addAnimation(this.smokeSpin);
		// nextFloat is in [0, 1), so the horizontal end is between -0.4 and 0.1 parent widths, and
		// the vertical end falls 1 to 2 parent heights down.
		this.smokeDrift = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0.1f + (rand.nextFloat() / -2),
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1 + rand.nextFloat());
		this.smokeDrift.setDuration(smokeDriftDuration);
		this.smokeSet.addAnimation(this.smokeDrift);
		this.smokeSet.setFillAfter(true);
		smokeView.startAnimation(this.smokeSet);
		if (smokeEnabled) {
			ImageView otherSmokeView = new ImageView(this);
			RelativeLayout.LayoutParams params = new LayoutParams(smokeWidth, smokeHeight);
			params.leftMargin = smokeLeftMargin;
			params.topMargin = smokeTopMargin;
			otherSmokeView.setLayoutParams(params);
			otherSmokeView.setImageResource(R.drawable.diffuse_smoke);
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// nextInt(170) gives 0 to 169, so the rotation lands between -70 and 99 degrees.
				otherSmokeView.setRotation((rand.nextInt(170) + 50) - 120);
			}
			Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
			layout.addView(otherSmokeView);
			ScaleAnimation scaleAnimation2 = new ScaleAnimation(smokeStartScale / 2, smokeEndScaleX,
					smokeStartScale / 2, smokeEndScaleY, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// Adds a random 0 to 3299 ms to baseDuration plus 1000, so at normal speed this is
			// 1900 to 5199 ms.
			scaleAnimation2.setDuration(baseDuration + 1000 + rand.nextInt(3300));
			AnimationSet fadeSet = new AnimationSet(true);
			fadeSet.setInterpolator(new AccelerateInterpolator());
			// This moves the smoke along the y axis while it fades.
			TranslateAnimation smokeDriftUp = new TranslateAnimation(0, 0, 0, projectileDriftY * 3);
			smokeDriftUp.setDuration(baseDuration / 2);
			// A third of baseDuration: 300 ms at normal speed and 1200 ms slow.
			fadeAnimation.setDuration(baseDuration / 3);
			fadeSet.setFillAfter(true);
			// baseDuration minus its half: 450 ms at normal speed and 1800 ms slow.
			fadeSet.setDuration(baseDuration - (baseDuration / 2));
			fadeSet.addAnimation(scaleAnimation2);
			fadeSet.addAnimation(fadeAnimation);
			fadeSet.addAnimation(smokeDriftUp);
			otherSmokeView.startAnimation(fadeSet);
		}
	}

	/**
	 * Main method to fire projectile. Checks ammo setting then
	 * decrements count.
	 */
	final void decrementAmmo() {

		if (!(gameLayer.getChildCount() < 0)) {

			// Here the ammo is decremented; the reload indicator shows once it reaches 0.
			if (reloadIndicator.getVisibility() == View.INVISIBLE) {

				// This causes the ad to show when the ammo is nearly out.
				if (roundState == 2 && ammoCount <= 2) {
					// show() runs only when the ad has finished loading. Either way, roundState
					// becomes -1 just below, so this check fires once, on the first shot at a
					// count of 2 or less.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					// state to prevent ad
					// showing again.
					roundState = -1;
				}
				// The "ammo" preference fires without touching ammoCount or the tiles, so the
				// reload indicator never appears in this mode.
				if (ammoMode) {
					fireProjectile();
				} else { // If in normal ammo mode...
							// Fire the bullet.
					if (this.ammoCount > 0) {

						// Make bullet disappear from ammo slot.
						ammoSlideAnim = new TranslateAnimation(0, 0, 0, 150);
						// Twice shotDelay minus half of it: 170 - 42 = 128 ms at normal speed and
						// 680 - 170 = 510 ms slow.
						ammoSlideAnim.setDuration((this.shotDelay << 1) - (this.shotDelay / 2));
						ammoSlideAnim.setFillAfter(true);

						// This sets the ammoSlotView to the ImageView of the
						// bullet.
						final int ids = (this.ammoCount + 1000) - 1;
						// buildTileGrid numbers tiles from 1000, so the count n maps to id 999 +
						// n. A count of 25 picks tile 1024, the last one built, which makes tiles
						// disappear from last to first.
						ammoSlotView = (ImageView) findViewById(ids);

						// Only ids from the tile grid are animated.
						if (ids >= 1000) {
							ammoSlotView.startAnimation(ammoSlideAnim);
						}
						fireProjectile();
					}

					// The decrement sits outside the positive-count check; the visible reload
					// indicator at 0 is what stops further shots from lowering it.
					this.ammoCount--;

				}
			}

			// Check for reload indicator
			this.gameLayer.getChildCount();
			// Checked after the shot, so the shot that takes the count from 1 to 0 is the one that
			// reveals the indicator.
			if (this.ammoCount == 0) {
				this.reloadIndicator.setVisibility(View.VISIBLE);
			}
			this.reloadIndicator.getVisibility();
		}
	}

	/**
	 * Does the visible and audible part of a shot; decrementAmmo calls it and has already handled
	 * the count. Projectile views come only with smokeEnabled, while the flash, swing, sight
	 * slide, sound and optional vibration happen on every call.
	 */
	private void fireProjectile() {
		if (smokeEnabled) {
			frameIndex++;
			// Wraps back to 0 once frameIndex reaches the array length.
			if (frameIndex >= projectileFrames.length) {
				frameIndex = 0;
			}
			int frameResId = projectileFrames[frameIndex];
			ImageView projectileView = new ImageView(this);
			LayoutParams projectileParams = new LayoutParams(projectileWidth, projectileHeight);
			projectileParams.topMargin = projectileTopMargin;
			projectileParams.leftMargin = projectileLeftMargin;
			projectileView.setLayoutParams(projectileParams);
			Random rand = new Random();
			if (Build.VERSION.SDK_INT >= 11) {
				projectileView.setRotation(rand.nextInt(5) - 1);
				// This second call sets the final rotation: nextInt(360) - 180 is -180 to 179, and
				// negating it gives -179 to 180 degrees.
				projectileView.setRotation(-(float) (rand.nextInt(360) - 180));
			}
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.projectileLayer);
			projectileView.setImageResource(frameResId);
			layout.addView(projectileView);
			Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
			// Drifts right by half of projectileDriftX and up by projectileDriftY.
			TranslateAnimation driftAnimation = new TranslateAnimation(0, projectileDriftX / 2, 0,
					-projectileDriftY);
			// baseDuration plus a random 0 to 2699 ms: 900 to 3599 ms at normal speed.
			driftAnimation.setDuration(rand.nextInt(2700) + this.baseDuration);
			// projectileEndScale is truncated to an int in onWindowFocusChanged, so the view grows
			// from half size to a whole-number scale.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, projectileEndScale, 0.5f,
					projectileEndScale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(this.baseDuration);
			AnimationSet projectileSet = new AnimationSet(true);
			projectileSet.setInterpolator(new AccelerateDecelerateInterpolator());
			// An eighth of baseDuration: 900 / 8 = 112 ms at normal speed and 450 ms slow.
			fadeAnimation.setDuration(this.baseDuration / 8);
			projectileSet.addAnimation(fadeAnimation);
			projectileSet.setFillAfter(true);
			projectileSet.addAnimation(scaleAnimation);
			projectileSet.setDuration(this.baseDuration);
			projectileSet.addAnimation(driftAnimation);
			projectileSet.setFillAfter(true);
			projectileView.startAnimation(projectileSet);
			// At 15 children, indices 2 to 13 are removed, keeping the first two children of the
			// layer and the newest.
			if (layout.getChildCount() >= 15) {
				layout.clearDisappearingChildren();
				layout.clearAnimation();
				layout.removeViews(2, 12);
			}
		}
		// Show the firing flash at a random size; it is hidden again shortly after.
		float flashScale = new Random().nextFloat() * 3.0f + 4.0f;
		// flashScale lies in [4, 7), so the flash is widened 1 to 1.75 times and heightened about
		// 1.33 to 2.33 times. Scaling needs API 11, and older versions show the flash at its
		// laid-out size.
		if (Build.VERSION.SDK_INT >= 11) {
			flashView.setScaleX(flashScale / 4);
			flashView.setScaleY(flashScale / 3);
		}
		flashView.setVisibility(View.VISIBLE);
		// TroyHideRunnable runs 20 ms after the flash appears.
		flashView.postDelayed(new TroyHideRunnable(this), 20);
		// Durations are set per shot so that speed changes take effect. At normal speed the
		// swing-in parts run 175 ms, the swing-out translate 350 ms and its rotation 500 ms.
		swingInTranslate.setDuration(swingDuration / 2);
		swingRotateIn.setDuration(swingDuration / 2);
		swingOutTranslate.setDuration(swingDuration);
		swingRotateOut.setDuration(swingDuration + 150);
		View swingView = this.swingLayout;
		if (useSwingIn) {
			swingView.startAnimation(swingInSet);
		} else {
			swingView.startAnimation(swingOutSet);
		}
		// A new listener object is attached to each set on every shot, replacing the previous one.
		swingInSet.setAnimationListener(new TroyRepeatingAnimationListener(this, swingView));
		swingOutSet.setAnimationListener(new TroyAnimationFlagListener(this));
		// spawnSmoke is called from here only on API 15 and below.
		if (Build.VERSION.SDK_INT <= 15) {
			spawnSmoke();
		}
		slideOut(sightView, shotDelay - shotDelay / 3);
		// Plays at full volume on both channels, with priority 0, no loop and normal rate.
		fireSoundPool.play(fireSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		if (vibrateEnabled) {
			// The vibration lasts vibrateDuration ms: 50 normally, 150 in slow mode.
			vibrator.vibrate(vibrateDuration);
		}
	}

	/**
	 * Builds a fresh request each time. Called once from onCreate and from endRound when
	 * roundState is 2.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Tile grid constructor. Lays out the ammo slots in rows below the target view.
	 * 
	 * @param amountOfViews
	 *            - how many ammo slots
	 * @param projectileFrame
	 *            - not used
	 */
	public final void buildTileGrid(int amountOfViews, int projectileFrame) {

		/*
		 * This function assigns each tile an ID from 1000 to n.
		 * Each row is placed below the last tile of the previous row.
		 */
		int perRow = this.tilesPerRow;
		// Only exact multiples of tilesPerRow are traced here: 25 views give one row of 25, and 50
		// give two rows each anchored below the previous one.
		int rowCount = amountOfViews / perRow;
		int remainder = amountOfViews % perRow;
		int numItemsInRow;

		// Tile sizes come from the target view's measured size, so this must run after layout has
		// measured it.
		float ammoSlotWidth = this.targetView.getMeasuredWidth();
		float screenWidth = this.backgroundLayout.getMeasuredWidth();
		this.reloadIndicator.setVisibility(View.INVISIBLE);

		float ammoSlotHeight = this.targetView.getMeasuredHeight();

		int anchorId;
		int tileId;

		// This is where the tile sizes will be set. The size of the layout will
		// determine them, rather than using the actual image itself.
		if (screenWidth >= 1200) {
			// Layouts at least 1200 px wide use smaller fractions. A target 1000 px wide gives
			// tiles 13 px wide here, against 20 px on narrower layouts.
			tileWidth = (int) (ammoSlotWidth * 0.01310364f);
			tileHeight = (int) (0.1100819f * ammoSlotHeight);
			tileId = 1000;
			anchorId = R.id.targetView_id;
		} else {
			tileWidth = (int) (ammoSlotWidth * 0.02010364f);
			tileHeight = (int) (0.1800819f * ammoSlotHeight);
			tileId = 1000;
			anchorId = R.id.targetView_id;
		}

		while (rowCount > 0) {

			if ((rowCount == 1) & (remainder != 0)) { // if remainder
																// is needed
				numItemsInRow = Math.min(perRow, remainder);
			} else {
				numItemsInRow = perRow;
			}
			for (int x = 0; x < numItemsInRow; x++) {
				tileView = new ImageView(this);
				tileView.setId(tileId);
				tileView.setImageBitmap(tileBitmap);
				LayoutParams tileParams = new LayoutParams(tileWidth,
						tileHeight);
				tileView.setAdjustViewBounds(true);
				if (x == 0) {
					// The first tile of each row starts at the left edge.
					tileParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				} else {
					// Tile ids are consecutive, so the previous id is the tile just to the left.
					tileParams.addRule(RelativeLayout.RIGHT_OF,
							tileView.getId() - 1);
				}
				// Every tile in a row shares one anchor: the target view for the first row, then
				// the last tile of the previous row.
				tileParams.addRule(RelativeLayout.BELOW, anchorId);
				tileView.setLayoutParams(tileParams);

				gameLayer.addView(tileView);
				tileId++;
			}
			rowCount = rowCount - 1;
			// The next row goes below the last tile of this one.
			anchorId = tileId - 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.reloadIndicator_id:
			// A click on the indicator ends the round only while it is visible, meaning the count
			// has reached 0.
			if (this.reloadIndicator.getVisibility() == View.VISIBLE) {
				endRound();
			}
			break;

		case R.id.menuButton_id:
			// A new dialog is created on every click, and its dismiss listener is attached after
			// show().
			settingsDialog = new SettingsDialog(this, R.style.FullHeightDialog);
			settingsDialog.show();
			settingsDialog.setOnDismissListener(new TroySettingsDismissListener(this));
			break;

		case R.id.modeToggle_id:
			// Each case returns, so the outer switch never falls through into the fire button
			// case.
			switch (toggleMode) {
			case 1:
				toggleMode = 2;
				modeToggleView.setImageResource(R.drawable.semi_btn);
				return;
			case 2:
				toggleMode = 3;
				modeToggleView.setImageResource(R.drawable.burst_btn);
				return;
			case 3:
				modeToggleView.setImageResource(R.drawable.auto_btn);
				toggleMode = 1;
				return;
			default:
				return;
			}

		case R.id.fireButton_id:
			// Unlike the reload indicator, the fire button ends the round without checking the
			// ammo count; endRound then makes it unclickable.
			endRound();
			break;

		case R.id.backButton:
			// Calls the platform back behaviour directly, which finishes the activity by default.
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		appContext = getApplicationContext();

		{ // AdMob layout
			bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
			// Create the ad.
			bannerAd = new com.google.android.gms.ads.AdView(Troy.this);
			bannerAd.setAdSize(AdSize.SMART_BANNER);
			bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			// Add the ad to the application...
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.build();

			bannerAd.loadAd(adRequest);
			bannerLayout.addView(bannerAd);

			interstitialAd = new com.google.android.gms.ads.InterstitialAd(Troy.this);
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			// Loading the interstitial here lets it show in the first round, before any endRound
			// call.
			loadAd();
		}

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		labelView = (ImageView) findViewById(R.id.label_id);
		// Each pool allows at most the given number of simultaneous streams.
		fireSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		emptySoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		swingSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		clickSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		reserveSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		useSwingIn = true;
		sightView = (ImageView) findViewById(R.id.sightView_id);

		// load returns the id that play needs; each pool keeps its own ids.
		fireSoundId = fireSoundPool.load(this, R.raw.torn_galahad, 1);

		emptySoundId = emptySoundPool.load(this, R.raw.empty, 1);

		swingSoundId = swingSoundPool.load(this, R.raw.swing, 1);
		clickSoundId = clickSoundPool.load(this, R.raw.ui_click, 1);
		reserveSoundPool.load(this, R.raw.ui_click, 1);

		modeToggleView = (ImageView) findViewById(R.id.modeToggle_id);
		// Get instance of Vibrator from current Context
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		getSystemService(AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		gameLayer = (RelativeLayout) findViewById(R.id.gameLayer);
		fireButton = (ImageView) findViewById(R.id.fireButton_id);
		targetView = (ImageView) findViewById(R.id.targetView_id);
		knobView = (ImageView) findViewById(R.id.triggerKnob);
		triggerButton = (Button) findViewById(R.id.triggerButton_id);
		tileBitmap = BitmapFactory.decodeResource(appContext.getResources(),
				tileResId);

		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");
		this.reloadIndicator = (ImageView) findViewById(R.id.reloadIndicator_id);
		this.flashView = (ImageView) findViewById(R.id.flashView_id);

		swingLayout = (RelativeLayout) findViewById(R.id.relativeLayout3_id);
		bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
		backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout_id);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout_id);
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		menuButton = (ImageButton) findViewById(R.id.menuButton_id);
		// Change background
		backgroundResId = prefs.getInt("BackInt", R.drawable.light_back);
		backgroundLayout.setBackgroundDrawable(appContext.getResources()
				.getDrawable(backgroundResId));
		menuButton.setOnClickListener(this);
		triggerButton.setOnTouchListener(this);
		triggerButton.setOnClickListener(this);
		modeToggleView.setOnClickListener(this);
		fireButton.setOnClickListener(this);
		reloadIndicator.setOnClickListener(this);

		// Smoke is on by default; slow mode, unlimited ammo and vibration are off unless saved.
		slowMode = prefs.getBoolean("slow", false);
		ammoMode = prefs.getBoolean("ammo", false);
		vibrateEnabled = prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeEnabled = prefs.getBoolean("smokebool", true);

		// Sizes are still 0 here, so these animations are rebuilt once onWindowFocusChanged
		// measures the layout.
		initAnimations();
		holdRunnable = new TroyRepeatTask(this);

		// Must run after slowMode is read, or the normal timings would always apply.
		applySpeedSettings();

		// onTouch ignores every touch while the trigger is not clickable; the TroyRestartRunnable
		// posted below runs after 500 ms.
		triggerButton.setClickable(false);

		targetView.postDelayed(new TroyRestartRunnable(this),
				500); // Hard coded start delay
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity itself. The shared tile bitmap and all five
		// pools are then freed.
		bannerAd.destroy();
		super.onDestroy();
		if (tileBitmap != null) {
			tileBitmap.recycle();
		}
		fireSoundPool.release();
		emptySoundPool.release();
		swingSoundPool.release();
		clickSoundPool.release();
		reserveSoundPool.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must pause player if sound is playing.
		fireSoundPool.autoPause();
		emptySoundPool.autoPause();
		swingSoundPool.autoPause();
		clickSoundPool.autoPause();
		reserveSoundPool.autoPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the streams that autoPause stopped in onPause.
		fireSoundPool.autoResume();
		emptySoundPool.autoResume();
		swingSoundPool.autoResume();
		clickSoundPool.autoResume();
		reserveSoundPool.autoResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false on most paths so the button's own touch handling continues. It is true only
		// for an ignored duplicate down or an up with no press in progress.
		boolean handled = false;

		switch (v.getId()) {

		case R.id.triggerButton_id:
			if (triggerButton.isClickable()) {
				if (triggerButton.isClickable()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A second down while a press is still tracked is consumed without firing
						// again.
						if (holdHandler != null) {
							handled = true;
							break;
						}
						holdHandler = new Handler();
						// Plays the empty click on every press once the count is 0, going by the
						// count before this press fires.
						if (this.ammoCount == 0) {
							emptySoundPool.play(emptySoundId, 1.0f, 1.0f, 0, 0, 1.0f);
						}
						switch (toggleMode) {
						case 1:
							// The first auto shot waits shotDelay ms. Releasing sooner removes the
							// callback, so a tap shorter than 85 ms at normal speed fires nothing.
							holdHandler.postDelayed(holdRunnable, shotDelay);
							break;
						case 2:
							// Semi mode fires exactly one shot on the press itself.
							decrementAmmo();
							break;
						case 3:
							// Burst mode locks the trigger and hands firing to a TroyLoopTask
							// after shotDelay, but only while rounds remain.
							if (this.ammoCount > 0) {
								triggerButton.setClickable(false);
								triggerButton.postDelayed(new TroyLoopTask(this),
										shotDelay);
							}
							break;
						default:
							break;
						}
						// Rotates the knob to its pressed angle on every down that was not
						// ignored.
						knobView.startAnimation(pressAnimOut);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (holdHandler == null) {
							handled = true;
							break;
						}
						// Cancels any auto shot still pending and marks the press as finished.
						holdHandler.removeCallbacks(holdRunnable);
						holdHandler = null;
						if (toggleMode != 3) { // If not in burst mode, pull knob
												// back to idle
							startPressAnimation();
						}
						if ((toggleMode == 3) && (ammoCount == 0)) { // If
																		// burst
																		// round
																		// over,
																		// pull
																		// knob
																		// back
																		// to
																		// idle
							startPressAnimation();
						}
						// Performs the click for the button's click listener. onClick has no case
						// for the trigger id, so it falls to default.
						v.performClick();
						break;
					default:
						break;
					}
				}
			}
			break;
		default:
			break;
		}

		return handled;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, recomputing all sizes from the current measurements. A
		// target of 1000 by 600 gives smallSlideDistance 192, tile size 17 by 36 and slideDistance
		// 55.
		super.onWindowFocusChanged(hasFocus);
		this.screenHeight = getResources().getDisplayMetrics().heightPixels;
		this.layoutWidth = this.backgroundLayout.getWidth();
		this.layoutHeight = this.backgroundLayout.getHeight();

		// Sizes below are fractions of the target view's measured size.
		float targetWidth = this.targetView.getMeasuredWidth();
		float targetHeight = this.targetView.getMeasuredHeight();
		this.smallSlideDistance = (int) (targetWidth * 0.1924292f);
		this.tileWidth = (int) (targetWidth * 0.01710364f);
		this.tileHeight = (int) (targetHeight * 0.0600819f);
		this.slideDistance = (int) (targetHeight * 0.0924292f);
		// Animation parameters depend on the layout width.
		if (this.layoutWidth > 481) {
			this.swingDistance = (int) (targetWidth * 0.0124292f);
			this.smokeEndScaleX = (int) (targetWidth * 0.00710994f);
			this.smokeEndScaleY = (int) (targetHeight * 0.00811241f);
			this.projectileEndScale = (int) (targetWidth * 0.0028292f);
			this.projectileDriftX = targetWidth * 0.07210994f;
			this.projectileDriftY = targetHeight * 0.07210994f;
			this.smokeStartScale = targetWidth * 0.00090994f;
		}
		// Narrow layouts use larger fractions; a 400 px wide target gives swingDistance 6 and a
		// projectile end scale of 4.
		if (this.layoutWidth <= 481) {
			this.swingDistance = (int) (targetWidth * 0.0174292f);
			this.smokeEndScaleX = (int) (targetWidth * 0.02210994f);
			this.smokeEndScaleY = (int) (targetHeight * 0.02611241f);
			this.projectileEndScale = (int) (targetWidth * 0.0120292f);
			this.projectileDriftX = targetWidth * 0.22210994f;
			this.projectileDriftY = targetHeight * 0.06210994f;
			this.smokeStartScale = targetWidth * 0.00470994f;
		}
		this.smokeWidth = (int) (targetWidth * 0.06210994f);
		this.smokeHeight = (int) (targetHeight * 0.03311241f);
		this.smokeLeftMargin = (int) (0.3654292f * targetWidth);
		// (screenHeight - targetHeight) / 2 puts the origin at the top of a vertically centred
		// target. With screen 720 and target 600, this is 60 + 218.5 - 1, or 277 px.
		this.smokeTopMargin = (int) (((screenHeight - targetHeight) / 2)
				+ (0.3641593f * targetHeight) - 1);
		LayoutParams sightParams = new LayoutParams((int) (targetWidth * 0.07910994f),
				(int) (targetHeight * 0.03311241f));
		sightParams.leftMargin = (int) (0.3724292f * targetWidth);
		sightParams.topMargin = (int) (((screenHeight - targetHeight) / 2)
				+ (0.3681593f * targetHeight) - 1);
		this.sightView.setLayoutParams(sightParams);
		LayoutParams labelParams = new LayoutParams((int) (targetWidth * 0.09910994f),
				(int) (targetHeight * 0.05311241f));
		labelParams.leftMargin = (int) (0.3724292f * targetWidth);
		labelParams.topMargin = (int) (((screenHeight - targetHeight) / 2)
				+ (0.3521593f * targetHeight) - 1);
		this.labelView.setLayoutParams(labelParams);
		LayoutParams fireButParams = new LayoutParams((int) (targetWidth * 0.107408f),
				(int) (targetHeight * 0.3000354f));
		fireButParams.leftMargin = (int) (0.360292f * targetWidth);
		fireButParams.topMargin = (int) (((screenHeight - targetHeight) / 2)
				+ (0.4203653f * targetHeight) - 1);
		this.fireButton.setLayoutParams(fireButParams);
		LayoutParams knobParams = new LayoutParams((int) (targetWidth * 0.02003364f),
				(int) (targetHeight * 0.0551695f));
		knobParams.leftMargin = (int) (0.328292f * targetWidth);
		knobParams.topMargin = (int) (((screenHeight - targetHeight) / 2)
				+ (0.4700627f * targetHeight) - 1);
		this.knobView.setLayoutParams(knobParams);
		LayoutParams triggerParams = new LayoutParams((int) (targetWidth * 0.09503364f),
				(int) (targetHeight * 0.3271695f));
		triggerParams.leftMargin = (int) (0.2539182f * targetWidth);
		triggerParams.topMargin = (int) (((screenHeight - targetHeight) / 2)
				+ (0.3877627f * targetHeight) - 1);
		this.triggerButton.setLayoutParams(triggerParams);

		// Now we re-initialize animations based on these new values
		this.initAnimations();
		// The banner takes a ninth of the layout height at the bottom, and the bottom bar a
		// seventh just above it; a 720 px layout gives 80 and 102 px.
		LayoutParams bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) layoutHeight / 9);
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.bannerLayout.setLayoutParams(bannerParams);
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) layoutHeight / 7);
		bottomParams.addRule(RelativeLayout.ABOVE, R.id.bannerLayout);
		this.bottomLayout.setLayoutParams(bottomParams);

		// Carries both the centre-horizontal and the align-right rules.
		LayoutParams menuParams = new LayoutParams(
				(int) (0.2026036f * layoutWidth), (int) (layoutHeight * 0.15236364f));
		menuParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.menuButton.setLayoutParams(menuParams);

		LayoutParams backParams = new LayoutParams(
				(int) (0.1826036f * layoutWidth), (int) (0.18236364f * layoutHeight));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.backButton.setLayoutParams(backParams);

		LayoutParams reloadParams = new LayoutParams(
				(int) (0.2926037f * layoutWidth), (int) (0.14117f * layoutHeight));
		reloadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.reloadIndicator.setLayoutParams(reloadParams);

		LayoutParams modeToggleParams = new LayoutParams(
				(int) (layoutWidth * 0.15236364f), (int) (layoutHeight * 0.15236364f));
		// The mode toggle sits at the bottom, immediately left of the menu button.
		modeToggleParams.addRule(RelativeLayout.LEFT_OF,
				R.id.menuButton_id);
		modeToggleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.modeToggleView.setLayoutParams(modeToggleParams);

		// These are the constants for scaling projectile imageView.
		this.projectileWidth = (int) (0.11410364f * targetWidth);
		this.projectileHeight = (int) (0.2200819f * targetHeight);
		this.projectileLeftMargin = (int) (0.8077082f * targetWidth);
		// Uses the same vertically centred origin as the other views, offset by 0.26 of the target
		// height.
		this.projectileTopMargin = (int) (((screenHeight - targetHeight) / 2)
				+ 0.2600027f * targetHeight - 1);
		this.flashWidth = (int) (0.07410364f * targetWidth);
		this.flashHeight = (int) (0.1700819f * targetHeight);
		this.flashLeftMargin = (int) (targetWidth * 0.8777082f);
		this.flashTopMargin = (int) (((screenHeight - targetHeight) / 2)
				+ targetHeight * 0.3000027f - 1);
		// Apply flash LayoutParams
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				this.flashWidth, this.flashHeight);
		params2.topMargin = this.flashTopMargin;
		params2.leftMargin = this.flashLeftMargin;
		this.flashView.setLayoutParams(params2);
	}
}
