/*
 * Runs a gun screen where touching the trigger fires shots. Each shot flashes the muzzle, plays a
 * sound, can vibrate, slides the gun, can add smoke and, on older platforms, an ejected shell, and
 * drops one bullet view from the magazine rows. onCreate reads preferences, loads sounds and ads,
 * and builds the animations. onWindowFocusChanged then measures the gun image, sizes each overlay
 * as a fraction of it, and rebuilds the animations with those sizes. onTouch picks a firing path
 * by mode, leading into fireShot, which spends ammoCount, and fireRound, which draws the effects.
 * Bullet views carry ids counting up from 1000, and fireShot looks them up by those ids.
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
import android.util.DisplayMetrics;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Acts as its own click and touch listener. onClick and onTouch switch on the source view id, so
 * each wired view must carry one of the ids handled there.
 */
public class R15 extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Rounds left in the magazine, starting at 10. fireShot lowers it in limited mode and shows
	 * the hint once it reaches zero; onTouch plays the empty click at zero.
	 */
	int ammoCount = 10;
	Context appContext;
	RelativeLayout backgroundLayout;
	private TranslateAnimation slideInMove;
	private TranslateAnimation slideOutMove;
	private TranslateAnimation shiftOut;
	TranslateAnimation shiftBack;
	private ImageView triggerView;
	private RelativeLayout gunLayout;
	private RotateAnimation releaseTilt;
	private RotateAnimation pressTilt;
	private RotateAnimation tiltInAnim;
	private RotateAnimation tiltOutAnim;
	private ImageView bulletView; // Bullet view that drops when a shot is fired
	private TranslateAnimation lowerMove; // Lowers the view before starting
	TranslateAnimation raiseMove; // Raises the view back to its starting
									// position
	private RotateAnimation spinAnim;
	private TranslateAnimation driftAnim;
	/**
	 * Vibration length in milliseconds, switched between 50 and 150 by applySpeedMode.
	 */
	private int vibrateMs = 50;
	ImageView gunImage;
	ImageView flashView;
	boolean shakeEnabled;
	Runnable holdRunnable; // Runnable that handles holding the trigger
	Handler holdHandler; // If non-null, handler is active
	private RelativeLayout bottomLayout;
	private SoundPool fireSoundPool;
	private SoundPool emptySoundPool;
	private SoundPool reloadSoundPool;
	/**
	 * Decoded once in onCreate into bulletBitmap. Every bullet view that layoutAmmo creates shares
	 * that one bitmap.
	 */
	int bulletResId = R.drawable.bullet10;
	private Bitmap bulletBitmap;
	ImageView fireButton;
	ImageView recoilView;
	private ImageButton settingsButton;
	ImageView muzzleView;
	SoundPool toggleSoundPool;
	/**
	 * Cycled by fireRound through smokeFrameIndex. The index is advanced before use, so the first
	 * puff uses the second frame.
	 */
	private static final int[] smokeFrames = { R.drawable.smoke_frame1, R.drawable.smoke_frame2,
			R.drawable.smoke_frame3, R.drawable.smoke_frame4 };
	private SettingsDialog optionsDialog;
	private Vibrator vibrator;
	boolean followUpDone;
	/**
	 * Size of each bullet view; set in onWindowFocusChanged and overwritten again in layoutAmmo.
	 */
	private int sliceHeight;
	private int sliceWidth;
	private int screenHeight;
	private float spacing;
	/**
	 * Horizontal recoil distance, about 7 percent of the gun width, used by shiftOut, shiftBack
	 * and animateRecoil.
	 */
	private float shiftX;
	SoundPool reloadClipSoundPool;
	ImageView shotView;
	Button triggerButton;
	private AnimationSet spinSet;
	private AnimationSet slideInSet;
	AnimationSet slideOutSet;
	boolean slideOutStarted;
	/**
	 * Chooses which slide set fireRound starts; onCreate sets it to true.
	 */
	boolean useSlideIn;
	boolean burstDone;
	boolean isRunning;
	boolean unlimitedEnabled;
	private RelativeLayout adContainer;
	private AdView adBanner;
	private InterstitialAd adInterstitial;
	/**
	 * Holds the background layout's width rather than the display's. onWindowFocusChanged compares
	 * it with 481 to pick effect sizes.
	 */
	private float screenWidth;
	private ImageView modeButton;
	private TranslateAnimation dropAnim2;
	private ImageView ammoView;
	RelativeLayout gameLayout;
	/**
	 * These defaults match the fast branch of applySpeedMode.
	 */
	private int spinMs = 250;
	private long baseDuration = 900L;
	private int slideInMs = 350;
	private int repeatMs = 500;
	private int driftMs = 500;
	int pressDelay = 85;
	boolean slowMode;
	/**
	 * Sample ids that SoundPool.load returns in onCreate and that play takes later.
	 */
	private int emptySoundId = 1;
	private int fireSoundId = 1;
	int toggleSoundId = 1;
	private float slideDistance;
	private float scaleXEnd;
	private float scaleYEnd;
	private float pulseScale;
	private float startScale;
	private int effectHeight;
	private int effectWidth;
	private int effectLeft;
	private int effectTop;
	private float driftX;
	private float driftY;
	private int spriteTop;
	private int spriteLeft;
	private int spriteHeight;
	private int spriteWidth;
	int reloadSoundId = 1;
	/**
	 * Starts at 1. An interstitial is loaded and shown only while this is 2, and fireShot sets it
	 * to -1 afterwards.
	 */
	int adState = 1;
	/**
	 * Read from the "ammo" preference; when true, fireShot fires without spending rounds.
	 */
	boolean ammoMode;
	private int panelHeight;
	private int panelWidth;
	private int panelLeft;
	private int panelTop;
	boolean smokeEnabled;
	private float layoutHeight;
	private int moveDuration = 500;
	int backgroundRes = R.drawable.bg_1;
	/**
	 * Fire mode, cycled 1 to 2 to 3 and back by the mode button; onTouch uses it to choose how a
	 * press fires.
	 */
	int mode = 1;
	ImageView hintImage;
	int idBase = 1010;
	int loadIdStart = 1000;
	int spawnIdStart = 1000;
	private ImageButton backButton;
	SharedPreferences prefs;
	boolean vibrateEnabled;
	/**
	 * Number of bullets per row in layoutAmmo.
	 */
	int columnCount = 10;
	int toggleStreamId;
	int reloadStreamId;
	private int shellRes = R.drawable.shell;
	private int smokeFrameIndex = 0;

	/**
	 * Slides the target left by shiftX over the given duration and holds it there, then attaches
	 * an R15RepeatStartListener built with the same duration. shiftOut is one shared object, so
	 * each call replaces the previous listener.
	 */
	void animateOut(View animTarget, int duration) {
		shiftOut.setFillAfter(true);
		shiftOut.setDuration(duration);

		animTarget.startAnimation(shiftOut);

		shiftOut.setAnimationListener(new R15RepeatStartListener(this, duration));
	}

	// Method for releasing the trigger
	final void releaseTrigger() {
		// Turns the trigger from 20 degrees back to 0 in 40 ms, undoing pressTilt.
		triggerView.startAnimation(releaseTilt);
	}

	/**
	 * Counterpart of animateOut: moves the target from -shiftX back to its place and attaches an
	 * R15ClickableEndListener.
	 */
	void animateBack(View animTarget, int duration) {
		shiftBack.setDuration(duration);
		shiftBack.setFillAfter(true);

		animTarget.startAnimation(shiftBack);

		shiftBack.setAnimationListener(new R15ClickableEndListener(this));
	}

	/**
	 * Rebuilds every shared animation from the current slideDistance, spacing and shiftX, so it
	 * needs those values from onWindowFocusChanged; when onCreate calls it they are still zero.
	 * The new objects carry no listeners from before. fireRound and animateOut set theirs on each
	 * use, and the lowerMove and raiseMove listeners are set again here.
	 */
	private void buildAnimations() {
		releaseTilt = new RotateAnimation(20.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.0f);

		releaseTilt.setDuration(40);
		releaseTilt.setFillAfter(true);

		// Both tilts pivot at the view's horizontal centre and its top edge, so the trigger swings
		// about its top.
		pressTilt = new RotateAnimation(0.0f, 20.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.0f);

		pressTilt.setDuration(40);
		pressTilt.setFillAfter(true);

		slideInSet = new AnimationSet(true);
		slideOutSet = new AnimationSet(true);

		slideInMove = new TranslateAnimation(0f, -slideDistance, 0f, 0f);
		// The tilt angle in degrees is slideDistance/20, so a slideDistance of 40 pixels gives -2
		// degrees. The x pivot is ABSOLUTE 0.5, half a pixel from the left edge, not the centre.
		tiltInAnim = new RotateAnimation(0f, -slideDistance / 20f,
				RotateAnimation.ABSOLUTE, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		tiltOutAnim = new RotateAnimation(-slideDistance / 20f, 0f,
				RotateAnimation.ABSOLUTE, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		slideInSet.addAnimation(slideInMove);
		slideInSet.addAnimation(tiltInAnim);

		// Fill before but not after, so the gun returns to rest once the set ends.
		slideInSet.setFillAfter(false);
		slideInSet.setFillBefore(true);

		slideOutMove = new TranslateAnimation(-slideDistance, 0f, 0f, 0f);
		slideOutSet.addAnimation(slideOutMove);
		slideOutSet.addAnimation(tiltOutAnim);
		slideOutSet.setFillAfter(false);
		slideOutSet.setFillBefore(true);

		// The overshoot tension also grows with slideDistance: 30 pixels gives a tension of 10.
		slideOutSet.setInterpolator(new OvershootInterpolator(
				slideDistance / 3f));

		float fifthSpacing = spacing / 5;

		shiftOut = new TranslateAnimation(0f, -shiftX, 0f, 0f);
		shiftBack = new TranslateAnimation(-shiftX, 0f, 0f, 0f);

		// Moves the fire button right by a fifth of spacing and down by four spacings. With
		// spacing 90 that is 18 right and 360 down; raiseMove is the exact reverse.
		lowerMove = new TranslateAnimation(0f, fifthSpacing, 0f, spacing * 4);

		raiseMove = new TranslateAnimation(fifthSpacing, 0f, spacing * 4, 0f);

		lowerMove.setDuration(moveDuration);
		lowerMove.setAnimationListener(new R15DrawableAnimationListener(this));
		lowerMove.setFillAfter(true);

		raiseMove.setDuration(moveDuration);
		raiseMove.setFillAfter(true);
		raiseMove.setAnimationListener(new R15EndAnimationListener(this));
	}

	/**
	 * Slow mode multiplies most timings by four (500 to 2000, 85 to 340, 900 to 3600),
	 * moveDuration by 2.4 and the vibration by three. Only the fields change. fireRound,
	 * spawnSmoke and hideHintAndStart read them again on each use.
	 */
	final void applySpeedMode() {
		if (slowMode) {
			moveDuration = 1200;
			slideInMs = 1400;
			spinMs = 1000;
			repeatMs = 2000;
			driftMs = 2000;
			pressDelay = 340;
			baseDuration = 3600;
			vibrateMs = 150;
		} else {
			moveDuration = 500;
			slideInMs = 350;
			spinMs = 250;
			repeatMs = 500;
			driftMs = 500;
			pressDelay = 85;
			baseDuration = 900;
			vibrateMs = 50;
		}
	}

	/**
	 * Starts lowering the fire button and hides the hint. While the hint is visible, fireShot
	 * spends no rounds, so hiding it lets shots count again.
	 */
	private void hideHintAndStart() {
		fireButton.setClickable(false); // Prevent clicks while the animation
										// runs

		lowerMove.setDuration(moveDuration);
		raiseMove.setDuration(moveDuration); // MAKE SURE TO SET THESE
												// ANIMATIONS WHEN THEY
												// ARE
												// NEEDED
		fireButton.startAnimation(lowerMove);

		hintImage.setVisibility(RelativeLayout.INVISIBLE);

		// Stops any animation still running on the game layout before play resumes.
		gameLayout.clearAnimation();

		// The next interstitial is preloaded only while adState is 2, so that fireShot can show
		// it near the end of the magazine.
		if (adState == 2) {
			loadInterstitial();
		}

	}

	// Apply the background chosen in the settings
	void applyBackground() {
		// Applies backgroundRes the same way onCreate does after reading the BackInt preference.
		backgroundLayout.setBackgroundDrawable(appContext.getResources()
				.getDrawable(backgroundRes));
	}

	// Uses the spin and drift set
	final void spawnSmoke() {
		// Adds a shell sprite that spins while it drifts down at a random slope and, when smoke is
		// on, a smoke puff at the same spot. fireRound calls this only on SDK 15 and below.
		Random random = new Random();
		ImageView shellView = new ImageView(this);

		RelativeLayout.LayoutParams effectLayout = new RelativeLayout.LayoutParams(
				spriteWidth, spriteHeight);

		effectLayout.leftMargin = spriteLeft;
		effectLayout.topMargin = spriteTop;

		shellView.setLayoutParams(effectLayout);

		shellView.setImageResource(shellRes);

		RelativeLayout shellContainer = (RelativeLayout) findViewById(R.id.gunSmoke_gunPos);

		shellContainer.clearDisappearingChildren();

		// At eight or more children, children 1 to 6 are removed, keeping the first and the
		// newest. The new shell is added afterwards, so the count goes from 8 to 3.
		if (shellContainer.getChildCount() >= 8) { // Remove previous shells
			shellContainer.clearDisappearingChildren();
			shellContainer.clearAnimation();
			shellContainer.removeViews(1, 6);
		}

		shellContainer.addView(shellView);

		spinSet = new AnimationSet(true);

		spinAnim = new RotateAnimation(0f, 359f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		spinAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		spinAnim.setDuration(spinMs);

		spinAnim.setRepeatMode(Animation.RESTART);

		// Repeats repeatMs/spinMs times. That is 500/250 in fast mode and 2000/1000 in slow mode,
		// 2 repeats either way, for three turns in all.
		spinAnim.setRepeatCount((int) (repeatMs / spinAnim.getDuration()));

		spinSet.addAnimation(spinAnim);

		// nextFloat is in [0,1), halved and negated, so x ends between -0.40 and 0.10 of the
		// parent width, while y ends between one and two parent heights down.
		driftAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,
				0f,
				Animation.RELATIVE_TO_PARENT,
				.10f + random.nextFloat() / -2.0f,
				Animation.RELATIVE_TO_PARENT,
				0f,
				Animation.RELATIVE_TO_PARENT,
				1f + random.nextFloat());

		driftAnim.setDuration(driftMs);

		spinSet.addAnimation(driftAnim);

		// Keeps the shell where it lands instead of snapping back.
		spinSet.setFillAfter(true);

		shellView.startAnimation(spinSet);

		if (smokeEnabled) {
			// Create an ImageView for the smoke effect
			ImageView smokeView = new ImageView(this);

			RelativeLayout.LayoutParams smokeLayout = new RelativeLayout.LayoutParams(
					spriteWidth, spriteHeight);

			smokeLayout.leftMargin = spriteLeft;
			smokeLayout.topMargin = spriteTop;

			smokeView.setLayoutParams(smokeLayout);

			ScaleAnimation zoomAnim;

			smokeView.setImageResource(R.drawable.blank);

			if (Build.VERSION.SDK_INT >= 11) { // Random rotation for the smoke
				// nextInt(170) gives 0 to 169, plus 50 minus 120, so the puff turns between -70
				// and 99 degrees.
				smokeView.setRotation(50 + random.nextInt(170) - 120);
			}

			AlphaAnimation fadeAnim = new AlphaAnimation(1f, 0f);

			shellContainer.addView(smokeView);

			// Grows about its centre from half of startScale to scaleXEnd by scaleYEnd.
			zoomAnim = new ScaleAnimation(startScale / 2.0f, scaleXEnd,
					startScale / 2.0f, scaleYEnd,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			zoomAnim.setDuration(baseDuration + 1000 + random.nextInt(3300));

			AnimationSet zoomSet = new AnimationSet(true);
			zoomSet.setInterpolator(new AccelerateInterpolator());

			// Pushes the puff down by three times driftY while it grows and fades.
			TranslateAnimation moveAnim = new TranslateAnimation(0, 0f, 0f,
					driftY * 3);

			moveAnim.setDuration(baseDuration / 2);

			fadeAnim.setDuration(baseDuration / 3);

			zoomSet.setFillAfter(true); // Maintain the end position of
										// the smoke

			zoomSet.setDuration(baseDuration - baseDuration / 2);

			zoomSet.addAnimation(zoomAnim); // Scale the smoke
			zoomSet.addAnimation(fadeAnim); // fadeAnim is an alpha
											// animation (transparency),
											// going from fully opaque to
											// fully transparent.
			zoomSet.addAnimation(moveAnim); // This moves the smoke for a
											// bit

			smokeView.startAnimation(zoomSet); // Start the animation set

		}

	}

	/**
	 * Handles one shot request. Rounds are spent only while the hint is hidden, the interstitial
	 * may be shown once near the end, and in limited mode the last bullet view drops before
	 * fireRound draws the shot.
	 */
	final void fireShot() {
		if (gameLayout.getChildCount() >= 0) {

			if (hintImage.getVisibility() == RelativeLayout.INVISIBLE) {

				// Show the interstitial ad when two bullets or fewer remain
				if ((adState == 2) && (ammoCount <= 2)) {
					if (adInterstitial.isLoaded()) {
						adInterstitial.show();
					}
					// Setting adState to -1 means the interstitial is shown or skipped at most
					// once per run. It also stops hideHintAndStart from loading another ad.
					adState = -1;

				}

				if (ammoMode) {
					// Unlimited ammo: fire without using up bullets
					fireRound();
				} else {

					if (ammoCount > 0) { // Only fire rounds if there is ammo
											// left in the magazine
						dropAnim2 = new TranslateAnimation(0, 0f, 0f, 150f);

						// One and a half press delays, with integer division: 85*2 - 42 = 128 ms
						// in fast mode and 680 - 170 = 510 ms in slow mode.
						dropAnim2.setDuration(pressDelay * 2 - pressDelay / 2);

						dropAnim2.setFillAfter(true); // Maintain the end
														// position

						int bulletNo = ammoCount + 1000 - 1; // Id of the last
																// bullet view

						bulletView = (ImageView) findViewById(bulletNo);

						if (bulletNo >= 1000)
							bulletView.startAnimation(dropAnim2);

						fireRound();
					}

					ammoCount--;
				}

			}
			// Checked after the decrement, so the press that spends the last round also brings the
			// hint back.
			if (ammoCount == 0)
				hintImage.setVisibility(RelativeLayout.VISIBLE);
		}

	}

	/**
	 * Draws one shot's effects without touching ammoCount. It adds a smoke puff if enabled, shows
	 * the flash and posts an R15HideViewRunnable 20 ms later, then slides the gun, adds a shell on
	 * older SDKs, shifts the muzzle, plays the sound and vibrates if enabled.
	 */
	private void fireRound() {
		if (smokeEnabled) {
			smokeFrameIndex++;

			// Wraps to zero after the last frame.
			if (smokeFrameIndex >= smokeFrames.length) {
				smokeFrameIndex = 0;
			}

			int resId = smokeFrames[smokeFrameIndex];

			ScaleAnimation zoomAnim;
			ImageView smokeView = new ImageView(this);

			RelativeLayout.LayoutParams effectLayout = new RelativeLayout.LayoutParams(
					effectWidth, effectHeight);
			effectLayout.topMargin = effectTop;
			effectLayout.leftMargin = effectLeft;

			smokeView.setLayoutParams(effectLayout);

			Random random = new Random();

			if (Build.VERSION.SDK_INT >= 11) {
				smokeView.setRotation(random.nextInt(5) - 1);
				// nextInt(360) - 180 gives -180 to 179, so after negation the rotation that stays
				// is -179 to 180 degrees.
				smokeView.setRotation(-(float) (random.nextInt(360) - 180));
			}

			RelativeLayout smokeContainer = (RelativeLayout) findViewById(R.id.gameplay_gunSmoke);

			smokeView.setImageResource(resId);

			smokeContainer.addView(smokeView);

			AlphaAnimation fadeAnim = new AlphaAnimation(1f, 0f);

			TranslateAnimation moveAnim = new TranslateAnimation(0,
					driftX / 2.0f, 0f, -driftY);// negative, because we go up

			moveAnim.setDuration(baseDuration + (random.nextInt(2700)));

			// Grows the puff about its centre from half size to pulseScale.
			zoomAnim = new ScaleAnimation(.5f, pulseScale, .5f,
					pulseScale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			zoomAnim.setDuration(baseDuration);

			AnimationSet zoomSet = new AnimationSet(true);
			zoomSet.setInterpolator(new AccelerateDecelerateInterpolator());

			fadeAnim.setDuration(baseDuration / 8);

			zoomSet.addAnimation(fadeAnim);

			zoomSet.setFillAfter(true);
			zoomSet.addAnimation(zoomAnim);
			zoomSet.setDuration(baseDuration);
			zoomSet.addAnimation(moveAnim); // This moves the smoke
			zoomSet.setFillAfter(true);

			smokeView.startAnimation(zoomSet);

			// Smoke views are capped. Once 15 exist, 12 views starting at index 2 are removed, so
			// the first two children and the newest stay.
			if (smokeContainer.getChildCount() >= 15) { // Remove previous smoke views
				smokeContainer.clearDisappearingChildren();
				smokeContainer.clearAnimation();
				smokeContainer.removeViews(2, 12);
			}

		}

		// baseScale is in [4, 7). The flash is scaled by a quarter of it in x (1 to 1.75) and a
		// third of it in y (1.33 to 2.33).
		float baseScale = new Random().nextFloat() * 3.0f + 4.0f;

		if (Build.VERSION.SDK_INT >= 11) {
			flashView.setScaleX(baseScale / 4.0f);
			flashView.setScaleY(baseScale / 3.0f);
		}

		flashView.setVisibility(RelativeLayout.VISIBLE);

		flashView.postDelayed(new R15HideViewRunnable(this), 20);

		// Each half of the slide-in takes slideInMs/2 (175 ms fast). The slide-out takes
		// slideInMs, and its tilt 150 ms longer (350 and 500 ms).
		slideInMove.setDuration(slideInMs / 2);
		tiltInAnim.setDuration(slideInMs / 2);
		slideOutMove.setDuration(slideInMs);
		tiltOutAnim.setDuration(slideInMs + 150);

		if (useSlideIn)
			gunLayout.startAnimation(slideInSet);
		else
			gunLayout.startAnimation(slideOutSet);

		// Listeners are set again on each shot because buildAnimations may have replaced both
		// sets.
		slideInSet.setAnimationListener(new R15ChainAnimationListener(this,
				gunLayout));
		slideOutSet.setAnimationListener(new R15FlagAnimationListener(this));

		if (Build.VERSION.SDK_INT <= 15) {
			spawnSmoke(); // Draw a shell
		}

		// Two thirds of pressDelay with integer division: 85 - 28 = 57 ms fast, 340 - 113 = 227 ms
		// slow.
		animateOut(muzzleView, pressDelay - (pressDelay / 3));

		// Full volume on both channels, priority 0, no loop, normal rate.
		fireSoundPool.play(fireSoundId, 1f, 1f, 0, 0, 1f);

		if (vibrateEnabled)
			vibrator.vibrate(vibrateMs);
	}

	// Loads an interstitial ad
	private void loadInterstitial() {
		// Builds a plain request and starts loading; fireShot checks isLoaded before showing.
		AdRequest adInterRequest = new AdRequest.Builder().build();

		adInterstitial.loadAd(adInterRequest);
	}

	// Recoil animation
	final void animateRecoil() {
		// Slides recoilView left by shiftX over four press delays (340 ms fast). After that same
		// delay it posts an R15StartAnimationRunnable that carries recoilBack. recoilBack is a
		// third of a delay longer: 340 + 28 = 368 ms.
		TranslateAnimation recoilOut = new TranslateAnimation(0, -shiftX, 0f, 0f);

		TranslateAnimation recoilBack = new TranslateAnimation(-shiftX, 0f, 0f, 0f);

		recoilBack.setDuration(((pressDelay << 2) + (pressDelay / 3)));

		recoilOut.setDuration(pressDelay << 2);

		recoilBack.setFillAfter(true);
		recoilOut.setFillAfter(true);

		recoilView.startAnimation(recoilOut);

		recoilView.postDelayed(new R15StartAnimationRunnable(this, recoilBack),
				pressDelay << 2);
	}

	/**
	 * Creates bullet views in rows of columnCount beneath the gun image, each with id 1000 plus
	 * its index, which fireShot later uses. It reads measured sizes, so it needs a finished layout
	 * pass, and it also hides the hint.
	 */
	public final void layoutAmmo(int bulletCount, int bulletRes) {
		int colCount = columnCount;

		// Integer division of the first argument by columnCount gives the number of rows drawn.
		// Example: bulletCount 25 with columnCount 10 gives 2 rows, so the remainder of 5 is only
		// used to shorten the final row when it is nonzero. A bulletCount below columnCount gives 0
		// rows, and nothing is drawn.
		int rowNo = bulletCount / colCount; // Use floor value

		int anchorId = R.id.gun_image; // The first row is placed below the gun

		int i = 0; // Number of bullets drawn

		int l = 0; // Number of rows drawn

		int k = 0;

		float gunWidth = gunImage.getMeasuredWidth();

		float origLayoutWidth;

		origLayoutWidth = backgroundLayout.getMeasuredWidth();

		RelativeLayout.LayoutParams params;

		hintImage.setVisibility(RelativeLayout.INVISIBLE);

		float gunHeight = gunImage.getMeasuredHeight();

		// Layouts at least 1200 pixels wide get smaller bullets: about 1.3 percent of the gun
		// width and 11 percent of its height, instead of 2 and 18 percent.
		if (origLayoutWidth >= 1200) {
			sliceWidth = (int) (gunWidth * .013103640f);
			sliceHeight = (int) (.1100819f * gunHeight);

		} else {
			sliceWidth = (int) (gunWidth * .020103640f);
			sliceHeight = (int) (.1800819f * gunHeight);

		}

		while (l < rowNo) {

			// The non-short-circuit & evaluates both sides; with int-free booleans the result is
			// the same as &&. The last row is shortened to bulletCount % colCount only when that
			// remainder is nonzero.
			if ((l == (rowNo - 1)) & ((bulletCount % colCount) != 0)) {
				k = Math.min(colCount, bulletCount % colCount);

			} else
				k = colCount;

			for (int j = 0; j < k; j++) {

				ammoView = new ImageView(this);
				// Ids run on across rows, so for j above 0 the id minus one is the view just left
				// of this one in the same row.
				ammoView.setId(i + 1000);

				ammoView.setImageBitmap(bulletBitmap);
				params = new RelativeLayout.LayoutParams(sliceWidth, sliceHeight);
				ammoView.setAdjustViewBounds(true);

				if (j == 0) { // First view in the row
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					params.addRule(RelativeLayout.RIGHT_OF, ammoView.getId() - 1);
				}

				// anchorId is the gun image for the first row, then the last view of the previous
				// row.
				params.addRule(RelativeLayout.BELOW, anchorId); // Place ammo
																// below the
																// previous row
				ammoView.setLayoutParams(params);

				gameLayout.addView(ammoView);
				i++;
			}

			l++;
			// i has just passed the row's last view, so 1000 + i - 1 is that view's id. After a
			// first row of 10 bullets, the next row goes below id 1009.
			anchorId = 1000 + i - 1;

		}

	}

	/**
	 * Dispatches by view id. The hint calls hideHintAndStart only while visible, and the fire
	 * button calls it always. The settings button opens a SettingsDialog, the mode button cycles
	 * mode, and the back button calls the default back handling. The trigger's clicks match no
	 * case.
	 */
	@Override
	public void onClick(View source) {

		switch (source.getId()) {

		case R.id.gunHint: // Tap the hint to get rid of it
			if (hintImage.getVisibility() == RelativeLayout.VISIBLE) {
				hideHintAndStart();
			}
			break;

		case R.id.settingsButton:

			optionsDialog = new SettingsDialog(R15.this,
					R.style.Theme_Sherlock_DialogWhenLarge);

			optionsDialog.show();

			// The dismiss listener is attached right after show.
			optionsDialog.setOnDismissListener(new R15SettingsDismissListener(
					this));
			break;

		case R.id.gameplay_cylinderButton:

			// Each press moves to the next mode and shows its icon; from mode 3 it wraps back to
			// 1.
			switch (mode) {

			case 1:
				mode = 2;
				modeButton.setImageResource(R.drawable.rapid_fire);
				break;
			case 2:
				mode = 3;
				modeButton.setImageResource(R.drawable.endless_mode);

				break;
			case 3:
				modeButton.setImageResource(R.drawable.normal_mode);
				mode = 1;
			}

			break;

		case R.id.fire_ray:

			hideHintAndStart();

			break;

		case R.id.gameplay_reload:
			// Calls Activity's own back handling directly.
			super.onBackPressed();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up in this order: layout, ads, sounds, views, preferences, animations, the hold
		// runnable and the speed timings. buildAnimations runs here before anything is measured,
		// so its distances stay zero until onWindowFocusChanged rebuilds them.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_gun);

		// Define elements and set specifics across devices
		appContext = getApplicationContext();

		adContainer = (RelativeLayout) findViewById(R.id.adLayout_universal);

		adBanner = new AdView(this);

		adBanner.setAdSize(AdSize.SMART_BANNER);

		adBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		adBanner.loadAd(adRequest);

		adContainer.addView(adBanner);

		adInterstitial = new InterstitialAd(this);

		adInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		loadInterstitial();

		backButton = (ImageButton) findViewById(R.id.gameplay_reload);
		backButton.setOnClickListener(this);

		shotView = (ImageView) findViewById(R.id.gameplay_shotDrawable);

		recoilView = (ImageView) findViewById(R.id.gun_parts1);

		// Each sound gets its own pool: the fire, empty and toggle pools allow two streams at
		// once, the reload pools one.
		fireSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		emptySoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		toggleSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		reloadClipSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		reloadSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		useSlideIn = true;

		muzzleView = (ImageView) findViewById(R.id.gun_parts);

		fireSoundId = fireSoundPool.load(this, R.raw.rock_fire_blast, 1);
		emptySoundId = emptySoundPool.load(this, R.raw.empty, 1);
		toggleSoundId = toggleSoundPool.load(this, R.raw.toggle, 1);

		reloadSoundId = reloadClipSoundPool.load(this, R.raw.reload_clip, 1);

		reloadSoundPool.load(this, R.raw.pump, 1);

		modeButton = (ImageView) findViewById(R.id.gameplay_cylinderButton);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		getSystemService(AUDIO_SERVICE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gameLayout = (RelativeLayout) findViewById(R.id.gameplay_gamelayout);

		fireButton = (ImageView) findViewById(R.id.fire_ray);

		gunImage = (ImageView) findViewById(R.id.gun_image);

		triggerView = (ImageView) findViewById(R.id.fire_trigger);

		triggerButton = (Button) findViewById(R.id.gameplay_trigger);

		bulletBitmap = BitmapFactory.decodeResource(appContext.getResources(),
				bulletResId);

		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");

		hintImage = (ImageView) findViewById(R.id.gunHint);

		flashView = (ImageView) findViewById(R.id.gun_ray);

		gunLayout = (RelativeLayout) findViewById(R.id.gun_layout);

		adContainer = (RelativeLayout) findViewById(R.id.adLayout_universal);

		backgroundLayout = (RelativeLayout) findViewById(R.id.bg_layout);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_guns_layout);

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		settingsButton = (ImageButton) findViewById(R.id.settingsButton);

		// BackInt holds a drawable resource id and defaults to bg_1.
		backgroundRes = prefs.getInt("BackInt", R.drawable.bg_1);

		backgroundLayout.setBackgroundDrawable(appContext.getResources()
				.getDrawable(backgroundRes));

		settingsButton.setOnClickListener(this);

		triggerButton.setOnTouchListener(this); // Handle touches for holding
												// the trigger
		triggerButton.setOnClickListener(this);

		modeButton.setOnClickListener(this);
		fireButton.setOnClickListener(this);
		hintImage.setOnClickListener(this);

		// Each preference key falls back to false except smokebool, which defaults to true.
		slowMode = prefs.getBoolean("slow", false);

		ammoMode = prefs.getBoolean("ammo", false);

		vibrateEnabled = prefs.getBoolean("vibrate", false);

		prefs.getBoolean("shake", false);

		smokeEnabled = prefs.getBoolean("smokebool", true);

		buildAnimations();

		// onTouch posts this in mode 1 after pressDelay and removes it when the finger lifts.
		holdRunnable = new R15PollRunnable(this);

		applySpeedMode();

		triggerButton.setClickable(false); // Disable the trigger initially

		// Posts an R15RetryRunnable on the gun image half a second later.
		gunImage.postDelayed(new R15RetryRunnable(this), 500);
	}

	@Override
	protected void onDestroy() {
		// Frees the banner, the shared bullet bitmap and all five sound pools.
		adBanner.destroy();
		super.onDestroy();

		if (bulletBitmap != null) {
			bulletBitmap.recycle();
		}

		fireSoundPool.release();
		emptySoundPool.release();
		toggleSoundPool.release();
		reloadClipSoundPool.release();
		reloadSoundPool.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// autoPause pauses every stream in each pool; autoResume in onResume restarts those same
		// streams.
		fireSoundPool.autoPause();
		emptySoundPool.autoPause();
		toggleSoundPool.autoPause();
		reloadClipSoundPool.autoPause();
		reloadSoundPool.autoPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fireSoundPool.autoResume();
		emptySoundPool.autoResume();
		toggleSoundPool.autoResume();
		reloadClipSoundPool.autoResume();
		reloadSoundPool.autoResume();
	}

	/**
	 * Handles only the trigger, and only while it is clickable. holdHandler acts as a pressed
	 * flag: it is set on ACTION_DOWN and cleared on ACTION_UP or CANCEL, so a second down while
	 * held is ignored. Mode 1 posts holdRunnable after pressDelay, mode 2 fires at once, and mode
	 * 3, while rounds remain, disables the trigger and posts an R15DelayChainRunnable. The ignored
	 * events return true; every other path returns false.
	 */
	@Override
	public boolean onTouch(View widget, MotionEvent event) {

		switch (widget.getId()) {

		case R.id.gameplay_trigger:

			if (triggerButton.isClickable()) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					if (holdHandler != null) { // Ignore if the hold code is
												// already running
						return true;
					}

					holdHandler = new Handler();

					// The empty click goes by the magazine before this press fires.
					if (ammoCount == 0)
						emptySoundPool.play(emptySoundId, 1f, 1f, 0, 0, 1f);

					switch (mode) {

					case 1:
						holdHandler.postDelayed(holdRunnable, pressDelay);
						break;

					case 2:
						fireShot();
						break;

					case 3:
						// Fire after the press delay while there are rounds
						if (ammoCount > 0) {
							triggerButton.setClickable(false);
							triggerButton.postDelayed(
									new R15DelayChainRunnable(this), pressDelay);
						}
						break;
					}

					triggerView.startAnimation(pressTilt);

					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (holdHandler == null) { // Key up is ignored if
												// the hold code isn't
												// running
						return true;
					}

					// A release before pressDelay has passed removes the pending holdRunnable, so
					// it never runs.
					holdHandler.removeCallbacks(holdRunnable);
					holdHandler = null;

					// The trigger springs back on release in modes 1 and 2; in mode 3 only once
					// the magazine is empty.
					if (mode != 3) {
						releaseTrigger();
					}

					if ((mode == 3) && (ammoCount == 0)) {
						releaseTrigger();
					}

					// Routes into onClick, which has no case for the trigger.
					widget.performClick();
					break;
				}
			}

		}

		return false;
	}

	/**
	 * Runs on every focus change and recomputes all sizes from the gun image's measured size. Each
	 * overlay is a fixed fraction of the gun's width or height. Tops are offset by half of display
	 * height minus gun height.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { // Controls the
															// height/width
															// of the gun
		// and gun layout
		super.onWindowFocusChanged(hasFocus);

		// The factors are all done relative to the source image, used in the
		// layout as a base

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenHeight = displayMetrics.heightPixels;

		// Width and height of the background layout, used for the bar, button and hint sizes
		// below.
		screenWidth = backgroundLayout.getWidth();
		layoutHeight = backgroundLayout.getHeight();

		float oGunWidth = gunImage.getMeasuredWidth();
		float oGunHeight = gunImage.getMeasuredHeight();

		// With a gun 1000 pixels wide this gives shiftX 72, and with a gun 800 pixels high spacing
		// 73.
		shiftX = (int) (oGunWidth * 0.07242920f);

		sliceWidth = (int) (oGunWidth * 0.01710364f);

		sliceHeight = (int) (.0600819f * oGunHeight);

		spacing = (int) (.0924292f * oGunHeight);

		// One set of sizes for widths above 481, the other for 481 or less.
		if (screenWidth > 481) { // For phones and tablets

			// Wider layouts use smaller factors for the slide, puff scales and drift.
			slideDistance = (int) (.0124292f * oGunWidth);

			scaleXEnd = (int) (.00710994f * oGunWidth);
			scaleYEnd = (int) (.00811241f * oGunHeight);

			pulseScale = (int) (.0028292f * oGunWidth);

			driftX = .07210994f * oGunWidth;
			driftY = .07210994f * oGunHeight;
			startScale = .00090994f * oGunWidth;
		}

		if (screenWidth <= 481) {
			slideDistance = (int) (.0174292f * oGunWidth);

			scaleXEnd = (int) (.02210994f * oGunWidth);
			scaleYEnd = (int) (.02611241f * oGunHeight);

			pulseScale = (int) (.0120292f * oGunWidth);

			driftX = .22210994f * oGunWidth;
			driftY = .06210994f * oGunHeight;
			startScale = .00470994f * oGunWidth;
		}

		spriteWidth = (int) (.07210994f * oGunWidth);
		spriteHeight = (int) (.04011241f * oGunHeight);
		spriteLeft = (int) (0.34129200f * oGunWidth);
		// With display height 1920 and gun height 800: 560 + 288.1 - 1 gives a top of 847.
		spriteTop = (int) (((screenHeight - oGunHeight) / 2 + (.3601593f * oGunHeight)) - 1);

		LayoutParams smokeParams = new RelativeLayout.LayoutParams(
				(int) (.071603365f * oGunWidth), (int) (.0265695f * oGunHeight));

		smokeParams.leftMargin = (int) (0.34129200f * oGunWidth);

		smokeParams.topMargin = (int) (((screenHeight - oGunHeight) / 2 + (.371292f * oGunHeight)) - 1);
		muzzleView.setLayoutParams(smokeParams);

		LayoutParams guardParams = new RelativeLayout.LayoutParams(
				(int) (.07210994f * oGunWidth), (int) (.04011241f * oGunHeight));
		guardParams.leftMargin = (int) (0.34129200f * oGunWidth);
		guardParams.topMargin = (int) (((screenHeight - oGunHeight) / 2 + (.3601593f * oGunHeight)) - 1);

		shotView.setLayoutParams(guardParams);

		LayoutParams fireParams = new RelativeLayout.LayoutParams(
				(int) (.080008f * oGunWidth), (int) (.2000354f * oGunHeight));
		fireParams.leftMargin = (int) (0.34042920f * oGunWidth);
		;
		fireParams.topMargin = (int) (((screenHeight - oGunHeight) / 2 + (.4099653f * oGunHeight)) - 1);

		fireButton.setLayoutParams(fireParams);

		LayoutParams recoilParams = new RelativeLayout.LayoutParams(
				(int) (.10010994f * oGunWidth), (int) (.02411241f * oGunHeight));
		recoilParams.leftMargin = (int) (0.25242920f * oGunWidth);
		recoilParams.topMargin = (int) (((screenHeight - oGunHeight) / 2 + (.3471593f * oGunHeight)) - 1);

		recoilView.setLayoutParams(recoilParams);

		LayoutParams triggerParams = new RelativeLayout.LayoutParams(
				(int) (.02003364f * oGunWidth), (int) (.0551695f * oGunHeight));
		triggerParams.leftMargin = (int) (0.31091818f * oGunWidth);
		;
		triggerParams.topMargin = (int) (((screenHeight - oGunHeight) / 2 + (.4507627f * oGunHeight)) - 1);

		triggerView.setLayoutParams(triggerParams);

		LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				(int) (.09503364f * oGunWidth), (int) (.2671695f * oGunHeight));
		buttonParams.leftMargin = (int) (.2539182f * oGunWidth);
		;
		buttonParams.topMargin = (int) (((screenHeight - oGunHeight) / 2 + (.3877627f * oGunHeight)) - 1);
		triggerButton.setLayoutParams(buttonParams);

		// Rebuilt here because shiftX, spacing and slideDistance are known only now.
		buildAnimations();

		// The ad container takes an eighth of the layout height at the bottom, and the bottom bar
		// a seventh directly above it.
		LayoutParams adParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) layoutHeight / 8);

		adParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adContainer.setLayoutParams(adParams1);

		LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) layoutHeight / 7);

		bottomParams.addRule(RelativeLayout.ABOVE,
				R.id.adLayout_universal);
		bottomLayout.setLayoutParams(bottomParams);

		LayoutParams settingsParams = new RelativeLayout.LayoutParams(
				(int) (.20260360f * screenWidth),
				(int) (layoutHeight * .15236364f));
		;
		settingsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		settingsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		settingsButton.setLayoutParams(settingsParams);

		LayoutParams quitParams = new RelativeLayout.LayoutParams(
				(int) (.18260360f * screenWidth),
				(int) (.18236364f * layoutHeight));
		;

		quitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		quitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		backButton.setLayoutParams(quitParams);

		LayoutParams hintParams = new RelativeLayout.LayoutParams(
				(int) (.29260370f * screenWidth),
				(int) (.14117000f * layoutHeight));
		hintParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		hintImage.setLayoutParams(hintParams);

		LayoutParams buttonParams2 = new RelativeLayout.LayoutParams(
				(int) (.15236364f * screenWidth),
				(int) (.15236364f * layoutHeight));

		buttonParams2.addRule(RelativeLayout.LEFT_OF, R.id.settingsButton);

		buttonParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		modeButton.setLayoutParams(buttonParams2);

		// Size and position of the smoke puffs that fireRound adds.
		effectWidth = (int) (.11410364f * oGunWidth);
		effectHeight = (int) (.2200819f * oGunHeight);
		effectLeft = (int) (.8077082f * oGunWidth);
		effectTop = (int) (((screenHeight - oGunHeight) / 2 + (.2600027f * oGunHeight)) - 1);

		// Sizes and places flashView, the muzzle flash shown by fireRound.
		panelWidth = (int) (.07410364f * oGunWidth);
		panelHeight = (int) (.1700819f * oGunHeight);
		panelLeft = (int) (.8777082f * oGunWidth);
		panelTop = (int) (((screenHeight - oGunHeight) / 2 + (.3000027f * oGunHeight)) - 1);

		LayoutParams cylinderParams = new RelativeLayout.LayoutParams(
				panelWidth, panelHeight);

		cylinderParams.topMargin = panelTop;
		cylinderParams.leftMargin = panelLeft;

		flashView.setLayoutParams(cylinderParams);

	}
}
