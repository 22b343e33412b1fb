/*
 * Runs one gun-simulator screen: presses on the fire button reach fireRound, directly in one mode
 * and through posted runnables in the others. fireRound spends a round from ammoCount, animates
 * the matching bullet view out of the grid built by buildAmmoGrid and calls playShotEffects for
 * smoke, muzzle flash, gun swing, recoil, sound and vibration. When ammoCount reaches zero the
 * reload indicator appears, and tapping it or the bolt view runs startCycle, whose drop and
 * slide-back animations report to listener classes. Sizes and distances stay zero until
 * onWindowFocusChanged measures the gun image, derives them and rebuilds the animations. Timings
 * come from applySpeedSettings, and the sound pools follow the activity lifecycle.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Acts as its own click and touch listener, so every button's click goes through onClick and the
 * fire button's press and release go through onTouch.
 */
public class BulgAk extends Activity implements View.OnClickListener, View.OnTouchListener {

	private AdView bannerAd;

	private ImageView ammoView;

	private int ammoHeight;

	private int ammoWidth;

	private ImageButton menuButton;

	boolean muted;

	private float smokeStartScale;

	private float flashScale;

	private float smokeScaleY;

	private float smokeScaleX;

	private RotateAnimation smokeSpinAnim;

	private int smokeHeight;

	private int smokeWidth;

	private TranslateAnimation leftSlideAnim;

	private RelativeLayout bottomBar;

	private RelativeLayout footerLayout;

	TranslateAnimation slideBackAnim;

	/**
	 * Bullets per row in buildAmmoGrid; with the default 30 rounds and 30 columns the grid is one
	 * full row.
	 */
	int columnCount=30;

	private ImageView triggerView;

	Context appContext;

	private Vibrator vibrator;

	private ImageButton backButton;

	private RotateAnimation pressDownAnim;

	ImageView titleView;

	private float backgroundWidth;

	private int smokeLeftMargin;

	private int smokeTopMargin;

	private RotateAnimation pressReleaseAnim;

	private AnimationSet smokeSet;

	private TranslateAnimation smokeDriftAnim;

	TranslateAnimation returnAnim;

	AnimationSet rightSwingSet;

	private RotateAnimation rightTiltAnim;

	private TranslateAnimation rightSlideAnim;

	private float smokeDriftX;

	private int smokeDriftDuration = 500;

	private int flashViewTop;

	private int flashViewLeft;

	private int flashViewHeight;

	private int flashViewWidth;

	SharedPreferences prefs;

	private int bulletTopMargin;

	private int bulletLeftMargin;

	private int bulletHeight;

	private int bulletWidth;

	Button fireButton;

	private SettingsDialog optionsDialog;

	/**
	 * Non-null only while a fire-button press is in progress; onTouch creates it on ACTION_DOWN
	 * and clears it on release, and a second ACTION_DOWN while it is set is swallowed.
	 */
	Handler fireHandler;

	private RelativeLayout gunLayout;

	RelativeLayout gameLayout;

	ImageView pullButtonView;

	/**
	 * Posted on fireHandler in mode 1 and removed from it on release.
	 */
	Runnable fireRepeatTask;

	private TranslateAnimation recoilAnim;

	SoundPool reloadSoundPool;

	private TranslateAnimation dropAnim;

	ImageView gunView;

	ImageView flashView;

	RelativeLayout backgroundLayout;

	private float recoilDistance;

	private ImageView modeIconView;

	private RotateAnimation leftTiltAnim;

	int clickStreamId;

	private TranslateAnimation ejectAnim;

	ImageView reloadIndicator;

	ImageView muzzleView;

	private float smokeDriftY;

	private InterstitialAd interstitialAd;

	private float slideDistance;

	boolean burstDone;

	int reloadStreamId;

	boolean shakeEnabled;

	boolean unlimitedEnabled;

	/**
	 * When true, fireRound plays the shot without touching ammoCount or ejecting a bullet view, so
	 * the count never runs down; read from the ammo preference.
	 */
	boolean ammoMode;

	int bulletIdEnd = 1030;

	int bulletId = 1000;

	int idCounter = 1000;

	boolean useLeftSwing;

	boolean vibrateEnabled;

	/**
	 * Overwritten in onCreate by the id that SoundPool.load returns for the shot sample.
	 */
	private int shotSoundId = 1;

	boolean ready;

	private SoundPool shotSoundPool;

	private SoundPool dryFireSoundPool;

	private int dryFireSoundId = 1;

	private SoundPool ambientSoundPool;

	int reloadSoundId = 1;

	int bulletBitmapRes = R.drawable.bullet_icon;

	private Bitmap bulletBitmap;

	/**
	 * Milliseconds of vibration per shot; applySpeedSettings sets 50 normally and 150 in slow
	 * mode.
	 */
	private int vibrationLength = 50;;

	/**
	 * Base length in ms for the smoke animations; 900 normally, 3600 in slow mode.
	 */
	private long baseDuration = 900;

	private int slideDuration = 350;

	private int smokeSpinDuration = 250;

	private int smokeRepeatTime = 500;

	/**
	 * Rounds left; fireRound derives bullet view ids from it, so it has to match the grid that
	 * buildAmmoGrid built.
	 */
	int ammoCount = 30;

	/**
	 * A value of 2 makes startCycle request an interstitial and lets fireRound show it once two or
	 * fewer rounds remain; fireRound then sets -1 so that step does not repeat until the value is
	 * 2 again.
	 */
	int reloadState = 1;

	private int smokeImageRes = R.drawable.smoke_shell;

	private int screenHeight;

	int clickSoundId = 1;

	private int slideOutDuration = 500;

	/**
	 * Cycled 1, 2, 3, 1 by the picker: 1 fires through fireRepeatTask after a delay, 2 fires one
	 * round per press, 3 makes the button unclickable and posts BulgAkStartRunnable.
	 */
	int fireMode = 1;

	boolean smokeEnabled;

	boolean slowMode;

	int backgroundRes = R.drawable.back_theme;

	/**
	 * Stepped through in order by playShotEffects so consecutive shots use different smoke images.
	 */
	private static final int smokeFrames[] = { R.drawable.smoke_frame1, R.drawable.smoke_frame2, R.drawable.smoke_frame3, R.drawable.smoke_frame4 };

	private int smokeFrameIndex;

	private float backgroundHeight;

	private float rangeHeight;

	SoundPool clickSoundPool;

	private AnimationSet leftSwingSet;

	/**
	 * Delay in ms before the first shot in modes 1 and 3, and the basis of the recoil and eject
	 * timings; 85 normally, 340 slow.
	 */
	int triggerDelay = 85;

	boolean gunBusy;

	/**
	 * Routes clicks by view id. The picker case steps fireMode and its icon in a fixed cycle and
	 * returns; the reload indicator starts a cycle only while it is visible, so taps on it while
	 * hidden do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.StartReloadButton:
			if (reloadIndicator.getVisibility() == View.VISIBLE)
				startCycle();
			break;
		case R.id.mod_button:
			// A new SettingsDialog is built on each tap; its dismiss listener is
			// BulgAkPrefsDismissListener bound to this activity.
			optionsDialog=new SettingsDialog(BulgAk.this, R.style.dialog);
			optionsDialog.show();
			optionsDialog.setOnDismissListener(new BulgAkPrefsDismissListener(this));
			break;
		case R.id.picker:
			switch (fireMode) {
			case 3:
				modeIconView.setImageResource(R.drawable.mode_auto);
				fireMode = 1;
				break;
			case 1:
				fireMode = 2;
				modeIconView.setImageResource(R.drawable.mode_single);
				break;
			case 2:
				fireMode = 3;
				modeIconView.setImageResource(R.drawable.mode_burst);
				break;
			}
			return;
		case R.id.bulgBack:
			super.onBackPressed();
			break;
		case R.id.PullBolt:
			startCycle();
			break;
		}
	}

	/**
	 * Rotates the trigger image back from 30 to 0 degrees over 40 ms, the reverse of
	 * pressDownAnim.
	 */
	final void releaseTrigger() {

		triggerView.startAnimation(pressReleaseAnim);

	}

	/**
	 * Plays the visual and sound effects of one shot and leaves ammoCount alone. Smoke depends on
	 * smokeEnabled, while the flash, gun swing, recoil and sound run on each call and vibration
	 * when enabled.
	 */
	private void playShotEffects() {
		if (smokeEnabled) {
			// The index is advanced before use, so with four frames the shots use frames 1, 2, 3,
			// 0, 1 and so on.
			smokeFrameIndex = smokeFrameIndex + 1;
			if (smokeFrameIndex >= smokeFrames.length) {
				smokeFrameIndex = 0;
			}
			ImageView smokeView = new ImageView(this);
			// The smoke view takes the bullet rectangle computed in onWindowFocusChanged, about
			// 81% across the gun width.
			RelativeLayout.LayoutParams smokeViewLayoutParameters = new RelativeLayout.LayoutParams(bulletWidth,
					bulletHeight);
			smokeViewLayoutParameters.topMargin = bulletTopMargin;
			smokeViewLayoutParameters.leftMargin = bulletLeftMargin;
			smokeView.setLayoutParams(smokeViewLayoutParameters);
			Random smokeRandom = new Random();
			if (Build.VERSION.SDK_INT >= 11) {
				smokeView.setRotation(smokeRandom.nextInt(5) - 1);
				// The final rotation is a random angle from -179 to 180 degrees.
				smokeView.setRotation(-(smokeRandom.nextInt(360) - 180));
			}
			
			RelativeLayout smokeLayout = (RelativeLayout) findViewById(R.id.smokeLayout);
			smokeView.setImageResource(smokeFrames[smokeFrameIndex]);
			smokeLayout.addView(smokeView);
			
			AlphaAnimation smokeAlphaAnim;
			ScaleAnimation smokeScaleAnim2;

			smokeAlphaAnim = new AlphaAnimation(1, 0);

			// Drifts right by half of smokeDriftX and up by smokeDriftY, both set in
			// onWindowFocusChanged.
			TranslateAnimation smokeTranslateAnim = new TranslateAnimation(0, smokeDriftX / 2, 0, -smokeDriftY);
			// Adds 0 to 2699 ms of random length on top of baseDuration.
			smokeTranslateAnim.setDuration(baseDuration + smokeRandom.nextInt(90 * 30));

			// Grows from half size to flashScale around the view centre; flashScale is truncated
			// to a whole number, e.g. 2 for a 1000 px gun on a wide screen.
			smokeScaleAnim2 = new ScaleAnimation(0.5f, flashScale, 0.5f, flashScale, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			smokeScaleAnim2.setDuration(baseDuration);
			AnimationSet smokeSet2 = new AnimationSet(true);
			smokeSet2.setInterpolator(new AccelerateDecelerateInterpolator());
			// The fade takes an eighth of the base time, 112 ms at the normal 900 ms.
			smokeAlphaAnim.setDuration(baseDuration / 8);
			smokeSet2.addAnimation(smokeAlphaAnim);
			smokeSet2.setFillAfter(true);
			smokeSet2.addAnimation(smokeScaleAnim2);
			smokeSet2.setDuration(baseDuration);

			smokeSet2.addAnimation(smokeTranslateAnim);
			smokeSet2.setFillAfter(true);
			smokeView.startAnimation(smokeSet2);
			// Caps the smoke layout. Once it reaches 15 children, 12 views are removed starting at
			// index 2, so the first two children and the newest survive.
			if (smokeLayout.getChildCount() >= 15) {
				smokeLayout.clearDisappearingChildren();
				smokeLayout.clearAnimation();
				smokeLayout.removeViews(2, 12);
			}
		}

		Random flashRandom = new Random();
		// flashSize lies in [4, 7), so the flash is scaled by 1 to 1.75 horizontally and about
		// 1.33 to 2.33 vertically.
		float flashSize = 4 + flashRandom.nextFloat() * 3;

		if (Build.VERSION.SDK_INT >= 11) {
			flashView.setScaleX(flashSize / 4 );
			flashView.setScaleY(flashSize / 3 );
		}
				flashView.setVisibility(View.VISIBLE);
		flashView.postDelayed(new BulgHideRunnable(this), 20);

		// Swing durations are reapplied on every shot so a change from applySpeedSettings takes
		// effect on the next one; at 350 ms the left pieces run 175 ms, the right slide 350 ms and
		// the right tilt 500 ms.
		leftSlideAnim.setDuration(slideDuration / 2);
		leftTiltAnim.setDuration(slideDuration / 2);
		rightSlideAnim.setDuration(slideDuration);
		rightTiltAnim.setDuration(slideDuration + 150);
		if (useLeftSwing)
			gunLayout.startAnimation(leftSwingSet);
		else {
			gunLayout.startAnimation(rightSwingSet);
		}
		// setAnimationListener replaces the listener a set already had, so listeners do not pile
		// up across shots.
		leftSwingSet.setAnimationListener(new BulgAkViewAnimListener(this, gunLayout));
		rightSwingSet.setAnimationListener(new BulgAkAnimListener(this));
		// spawnSmoke runs from here only on API level 15 and below.
		if (Build.VERSION.SDK_INT <= 15)
			spawnSmoke();
		// Recoil lasts two thirds of triggerDelay in integer maths: 85 - 28 = 57 ms normally, 340
		// - 113 = 227 ms in slow mode.
		animateRecoil(muzzleView, triggerDelay - (triggerDelay / 3));
		shotSoundPool.play(shotSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		if (vibrateEnabled)
			vibrator.vibrate(vibrationLength);
	}

	/**
	 * Adds two animated views to smokeLayout2: a spinning smokeImageRes image that drifts sideways
	 * and down, and, when smoke is on, a rotated puff that grows and fades.
	 */
	final void spawnSmoke() {

		Random smokeRandom = new Random();
		ImageView smokeView = new ImageView(this);
		RelativeLayout.LayoutParams smokeLayoutParameters = new RelativeLayout.LayoutParams(smokeWidth, smokeHeight);
		smokeLayoutParameters.leftMargin = smokeLeftMargin;
		smokeLayoutParameters.topMargin = smokeTopMargin;
		smokeView.setLayoutParams(smokeLayoutParameters);
		smokeView.setImageResource(smokeImageRes);
		RelativeLayout smokeLayout = (RelativeLayout) findViewById(R.id.smokeLayout2);
		smokeLayout.clearDisappearingChildren();
		// Caps the layer: at eight or more children, six are removed from index 1, keeping the
		// first and the newest, so 8 children become 2 before the new view is added.
		if (smokeLayout.getChildCount() >= 8) {
			smokeLayout.clearDisappearingChildren();
			smokeLayout.clearAnimation();
			smokeLayout.removeViews(1, 6);
		}
		smokeLayout.addView(smokeView);

		smokeSet = new AnimationSet(true);
		smokeSpinAnim = new RotateAnimation(0, 359, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		smokeSpinAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		smokeSpinAnim.setDuration(smokeSpinDuration);
		smokeSpinAnim.setRepeatMode(android.view.animation.Animation.RESTART);
		// Repeat count is smokeRepeatTime divided by the spin duration: 500 / 250 = 2 normally and
		// 2000 / 1000 = 2 in slow mode, so the spin plays three times.
		smokeSpinAnim.setRepeatCount((int) (smokeRepeatTime / smokeSpinAnim.getDuration()));
		smokeSet.addAnimation(smokeSpinAnim);
		// Type 2 is Animation.RELATIVE_TO_PARENT: the view moves sideways to between -0.4 and 0.1
		// parent widths and down by 1 to 2 parent heights.
		smokeDriftAnim = new TranslateAnimation(2, 0.0f, 2, 0.1f + smokeRandom.nextFloat() / -2,
				2, 0.0f,  2, 1 + smokeRandom.nextFloat());
		smokeDriftAnim.setDuration(smokeDriftDuration);
		smokeSet.addAnimation(smokeDriftAnim);
		smokeSet.setFillAfter(true);
		smokeView.startAnimation(smokeSet);
		if (smokeEnabled) {
			ImageView smokeView2 = new ImageView(this);
			RelativeLayout.LayoutParams smokeLayoutParameters2 = new RelativeLayout.LayoutParams(smokeWidth,
					smokeHeight);
			smokeLayoutParameters2.leftMargin = smokeLeftMargin;
			smokeLayoutParameters2.topMargin = smokeTopMargin;
			smokeView2.setLayoutParams(smokeLayoutParameters2);
			smokeView2.setImageResource(R.drawable.smoke_puff);
			if (Build.VERSION.SDK_INT >= 11)
				smokeView2.setRotation(smokeRandom.nextInt(170) + 50 - 120);

			AlphaAnimation smokeAlphaAnim2 = new AlphaAnimation(1, 0);
			smokeLayout.addView(smokeView2);
			// Starts at half of smokeStartScale and grows from the centre to smokeScaleX by
			// smokeScaleY.
			ScaleAnimation smokeScaleAnim = new ScaleAnimation(smokeStartScale / 2, smokeScaleX, smokeStartScale / 2,
					smokeScaleY, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			// At normal speed this is 1900 to 5199 ms: baseDuration 900 plus 1000 plus up to 3299.
			smokeScaleAnim.setDuration(baseDuration + 1000 + smokeRandom.nextInt(3300));

			// This local set shadows the smokeSet field, which keeps the spinning view's set.
			AnimationSet smokeSet = new AnimationSet(true);
			smokeSet.setInterpolator(new AccelerateInterpolator());
			TranslateAnimation smokeTranslateAnim2 = new TranslateAnimation(0, 0, 0, smokeDriftY * 3);
			smokeTranslateAnim2.setDuration(baseDuration / 2);
			smokeAlphaAnim2.setDuration(baseDuration / 3 );
			smokeSet.setFillAfter(true);
			smokeSet.setDuration(baseDuration - baseDuration / 2);
			smokeSet.addAnimation(smokeScaleAnim);
			smokeSet.addAnimation(smokeAlphaAnim2);
			smokeSet.addAnimation(smokeTranslateAnim2);
			smokeView2.startAnimation(smokeSet);
		}

	}

	/**
	 * Slides the given view left by recoilDistance over recoilTime ms and holds it there;
	 * BulgDelayedStartListener receives the same time. recoilAnim is shared, so each call restarts
	 * it and replaces its listener.
	 */
	void animateRecoil(View recoilView, int recoilTime) {
		recoilAnim.setFillAfter(true);
		recoilAnim.setDuration(recoilTime);
		recoilView.startAnimation(recoilAnim);
		recoilAnim.setAnimationListener(new BulgDelayedStartListener(this, recoilTime));
	}

	/**
	 * Counterpart of animateRecoil: moves the view from -recoilDistance back to 0, holds it and
	 * attaches BulgFinishAnimationListener.
	 */
	void animateReturn(View returnView, int returnTime) {
		returnAnim.setDuration(returnTime);
		returnAnim.setFillAfter(true);
		returnView.startAnimation(returnAnim);
		returnAnim.setAnimationListener(new BulgFinishAnimationListener(this));
	}

	/**
	 * Applies backgroundRes to the background layout, the same step onCreate performs with the
	 * stored BackInt preference.
	 */
	void applyBackground() {
		backgroundLayout.setBackgroundDrawable(appContext.getResources().getDrawable(backgroundRes));
	}

	/**
	 * Builds the shared animations from the geometry fields; those distances are 0 until
	 * onWindowFocusChanged sets them, and that method calls this again after measuring.
	 */
	private void initAnimations() {

		// Trigger press and release pivot at the horizontal centre of the view's top edge and turn
		// through 30 degrees in 40 ms.
		pressReleaseAnim = new RotateAnimation(30, 0, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f);
		pressReleaseAnim.setDuration(40);
		pressReleaseAnim.setFillAfter(true);
		pressDownAnim = new RotateAnimation(0, 30, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f);
		pressDownAnim.setDuration(40);
		pressDownAnim.setFillAfter(true);
		leftSwingSet = new AnimationSet(true);
		rightSwingSet = new AnimationSet(true);

		leftSlideAnim = new TranslateAnimation(0, -slideDistance, 0, 0);
		// Pivot x is ABSOLUTE, so it sits 0.5 px from the view's left edge; the tilt is
		// slideDistance / 20 degrees, e.g. 0.6 for a distance of 12.
		leftTiltAnim = new RotateAnimation(0, -slideDistance / 20, android.view.animation.Animation.ABSOLUTE, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		leftSwingSet.addAnimation(leftSlideAnim);
		leftSwingSet.addAnimation(leftTiltAnim);
		leftSwingSet.setFillAfter(false);
		leftSwingSet.setFillBefore(true);
		rightSlideAnim = new TranslateAnimation(-slideDistance, 0, 0, 0);
		rightTiltAnim = new RotateAnimation(-slideDistance / 20, 0, android.view.animation.Animation.ABSOLUTE, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		rightSwingSet.addAnimation(rightSlideAnim);
		rightSwingSet.addAnimation(rightTiltAnim);
		rightSwingSet.setFillAfter(false);
		rightSwingSet.setFillBefore(true);
		// Overshoot tension is slideDistance / 3, so a distance of 12 gives 4 and bigger guns
		// bounce further.
		rightSwingSet.setInterpolator(new OvershootInterpolator(slideDistance / 3));


		recoilAnim = new TranslateAnimation(0, -recoilDistance, 0, 0);
		returnAnim = new TranslateAnimation(-recoilDistance, 0, 0, 0);

		// Bolt motion: right by a fifth of rangeHeight and down by twice it, e.g. 11 and 110 px
		// for a rangeHeight of 55; slideBackAnim is the exact reverse.
		dropAnim = new TranslateAnimation(0, rangeHeight / 5, 0, rangeHeight * 2);
		slideBackAnim = new TranslateAnimation(rangeHeight/5, 0, rangeHeight * 2, 0);
		dropAnim.setDuration(slideOutDuration);
		// Each call to initAnimations builds new animation objects and attaches fresh listeners to
		// them here.
		dropAnim.setAnimationListener(new BulgAkFireAnimListener(this));

		dropAnim.setFillAfter(true);
		slideBackAnim.setDuration(slideOutDuration);
		slideBackAnim.setFillAfter(true);
		slideBackAnim.setAnimationListener(new BulgEndAnimationListener(this));
	}

	/**
	 * Handles only the fire button and only while it is clickable. Returning false after a handled
	 * down or up lets normal click handling run as well, while a second down during an active
	 * press, or an up with no press, returns true and is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		switch (v.getId()) {
		case R.id.firebutton:
			if (fireButton.isClickable()) {

					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
										if (fireHandler == null) {
							fireHandler = new Handler();
							// At zero ammo every press plays the dry-fire click, whatever the
							// mode, going by the count before this press fires.
							if (ammoCount == 0) {
								dryFireSoundPool.play(dryFireSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
							}
							// Mode 1 waits triggerDelay before the repeating task, mode 2 fires at
							// once, and mode 3 acts only with rounds left, making the button
							// unclickable and posting BulgAkStartRunnable after triggerDelay.
							switch (fireMode) {
							case 1:
									fireHandler.postDelayed(fireRepeatTask, triggerDelay);
									break;
							case 2:
								fireRound();
								break;
							case 3:
								if (ammoCount > 0) {
									fireButton.setClickable(false);
									fireButton.postDelayed(new BulgAkStartRunnable(this), triggerDelay);
								}
																break;
							}
							triggerView.startAnimation(pressDownAnim);

							
								} else
									return true;
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (fireHandler == null)
							return true;
						// Removing the pending repeat task stops mode 1 firing; clearing
						// fireHandler lets the next ACTION_DOWN start a new press.
						fireHandler.removeCallbacks(fireRepeatTask);
						fireHandler = null;
						// Outside mode 3 the trigger springs back on release; in mode 3 it does so
						// here only when the count is zero.
						if(fireMode!=3)
						releaseTrigger();
						if (fireMode == 3 && ammoCount == 0) {
							releaseTrigger();
						}
						// performClick reports the touch as a click, which reaches onClick; the
						// fire button's id has no case there.
						v.performClick();

						break;
					}
			}
			break;
		}return false;
	}

	/**
	 * Sets every timing from slowMode; slow values run about four times the normal ones (3600
	 * against 900 base). Durations already copied into animations change only where they are
	 * reapplied: startCycle for the bolt, playShotEffects for the swing.
	 */
	final void applySpeedSettings() {
		if (slowMode) {
			slideOutDuration = 1200;
			slideDuration = 1400;
			smokeSpinDuration = 1000;
			smokeRepeatTime = 2000;
			smokeDriftDuration = 2000;
			triggerDelay = 340;
			baseDuration = 3600;
			vibrationLength = 150;
		} else {
			slideOutDuration = 500;
			slideDuration = 350;
			smokeSpinDuration = 250;
			smokeRepeatTime = 500;
			smokeDriftDuration = 500;
			triggerDelay = 85;
			baseDuration = 900;
			vibrationLength = 50;
		}
	}

	private ImageView ejectView;

	/**
	 * Starts a reload cycle: makes the bolt view unclickable, replays dropAnim with the current
	 * slideOutDuration, hides the reload indicator so fireRound works again, and requests an
	 * interstitial when reloadState is 2.
	 */
	private void startCycle() {
		pullButtonView.setClickable(false);
		dropAnim.setDuration(slideOutDuration);
		slideBackAnim.setDuration(slideOutDuration);
		pullButtonView.startAnimation(dropAnim);

		reloadIndicator.setVisibility(View.INVISIBLE);

		gameLayout.clearAnimation();
		
			if (reloadState == 2)
				requestInterstitial();
	}

	/**
	 * Fires one round, but only while the reload indicator is hidden.
	 */
	final void fireRound() {
		if (gameLayout.getChildCount() >= 0) {
			if (reloadIndicator.getVisibility() == View.INVISIBLE) {
				int ammoCountTemp;
				ammoCountTemp = ammoCount;

				// With reloadState 2, reaching two or fewer rounds shows the interstitial if it
				// has loaded; reloadState becomes -1 either way, so this runs once.
				if (reloadState == 2)
					if (ammoCount <= 2) {
						if (interstitialAd.isLoaded())
							interstitialAd.show();
						reloadState = -1;

					}
									
								if (ammoMode) {
					playShotEffects();
				} else {
					if (ammoCount > 0) {
						ejectAnim = new TranslateAnimation(0, 0, 0, 150);
						// Eject time is twice triggerDelay minus half of it: 170 - 42 = 128 ms
						// normally, 680 - 170 = 510 ms in slow mode.
						ejectAnim.setDuration((triggerDelay << 1) - triggerDelay / 2);
						ejectAnim.setFillAfter(true);
						// bullet views carry ids counting up from 1000, one per round
						int ejectViewId = ammoCount + 1000 - 1;
						// With 30 rounds left the id is 1029, the last view of a 30-bullet grid,
						// so bullets leave from the end of the row.
						ejectView = (ImageView) findViewById(ejectViewId);
						if (ejectViewId >= 1000)
							ejectView.startAnimation(ejectAnim);
						
						
						playShotEffects();
					}
					ammoCount = ammoCount - 1;
				}
			}
			gameLayout.getChildCount();
			// The indicator appears when the count hits exactly zero, which also blocks further
			// shots until startCycle hides it.
			if (ammoCount == 0) {
				reloadIndicator.setVisibility(View.VISIBLE);
			}
			reloadIndicator.getVisibility();
		}
	}

	/**
	 * Starts loading an interstitial with a default request; fireRound shows it only if isLoaded
	 * reports it ready.
	 */
	private void requestInterstitial() {
		AdRequest adRequest;
		adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Adds one bullet ImageView per round to gameLayout in rows of columnCount, with ids counted
	 * up from 1000 so fireRound can find the view for each count. The row count is ammoCount /
	 * columnCount and a nonzero remainder trims the last of those rows, so 30 rounds make one row
	 * with ids 1000 to 1029, and fewer rounds than columns add no views.
	 */
	public final void buildAmmoGrid(int ammoCount, int anchorReference) {
		int rowsLeft = ammoCount / columnCount;

		int remainder = ammoCount % columnCount;

		float gunWidth = gunView.getMeasuredWidth();
		float screenWidth = backgroundLayout.getMeasuredWidth();
		reloadIndicator.setVisibility(View.INVISIBLE);

		float gunHeight = gunView.getMeasuredHeight();
		// Layouts 1200 px wide or more use smaller bullets: a 1000 px gun gives 13 px wide bullets
		// instead of 20.
		if (screenWidth >= 1200) {
			ammoWidth = (int) (gunWidth * 0.01310364f);
			ammoHeight = (int) (gunHeight * 0.1100819f);
		} else {
			ammoWidth = (int) (gunWidth * 0.02010364f);
			ammoHeight = (int) (gunHeight * 0.1800819f);
		}

		int ammoViewId = 1000;
		// the first row hangs below the gun, every further row below the previous one
		int rowAnchor = R.id.Gun;

		while (rowsLeft > 0) {
			int iterations = columnCount;
			if (rowsLeft == 1) {
				if (remainder != 0)
					iterations = Math.min(iterations, remainder);
			}
			for (int i = 0; i < iterations; i++) {
				ammoView = new ImageView(this);

				ammoView.setId(ammoViewId);
				ammoView.setImageBitmap(bulletBitmap);
				RelativeLayout.LayoutParams bulletViewLayout = new RelativeLayout.LayoutParams(ammoWidth, ammoHeight);

				ammoView.setAdjustViewBounds(true);
				// The first bullet of a row aligns to the parent's left and each later one sits
				// right of the id just before it.
				if (i == 0)
					bulletViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				else
					bulletViewLayout.addRule(RelativeLayout.RIGHT_OF, ammoView.getId() - 1);
				bulletViewLayout.addRule(RelativeLayout.BELOW, rowAnchor);
				ammoView.setLayoutParams(bulletViewLayout);
				gameLayout.addView(ammoView);
				ammoViewId++;
			}
			// The row's last id becomes the anchor, so the next row is laid out below it.
			rowAnchor = ammoViewId - 1;
			rowsLeft--;
		}

	}

    /**
     * Wires views, ads, sounds and preferences. Geometry is unknown here, so initAnimations runs
     * with zero distances until onWindowFocusChanged rebuilds the animations.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_bulgak);
        appContext=this.getApplicationContext();
        bottomBar=(RelativeLayout)findViewById(R.id.bottomBar);
 bannerAd = new AdView(this);
bannerAd.setAdSize(AdSize.SMART_BANNER);
bannerAd.setAdUnitId("BANNER_AD_UNIT_ID");
// Requests from the emulator are marked as test devices.
AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
bannerAd.loadAd(adRequest);
bottomBar.addView(bannerAd);
interstitialAd = new InterstitialAd(BulgAk.this);
interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
requestInterstitial();
backButton=(ImageButton)findViewById(R.id.bulgBack);
backButton.setOnClickListener(this);
        titleView=(ImageView)findViewById(R.id.title);
        // Each sound has its own pool; the shot, dry-fire and reload pools allow two overlapping
        // streams, the click and ambient pools one.
        shotSoundPool=new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
dryFireSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
reloadSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
clickSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
ambientSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);		
useLeftSwing=true;
muzzleView=(ImageView)findViewById(R.id.muzzleView);
// load returns the ids that play uses later; the ambient id is not kept.
shotSoundId = shotSoundPool.load(this, R.raw.bulg, 1);
dryFireSoundId = dryFireSoundPool.load(this, R.raw.empty, 1);
reloadSoundId = reloadSoundPool.load(this, R.raw.reload22, 1);
clickSoundId = clickSoundPool.load(this, R.raw.clickres, 1);
ambientSoundPool.load(this, R.raw.ambient, 1);
modeIconView=(ImageView)findViewById(R.id.picker);
vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
getSystemService(AUDIO_SERVICE);
setVolumeControlStream(AudioManager.STREAM_MUSIC);
gameLayout=(RelativeLayout)findViewById(R.id.playRoom);
pullButtonView=(ImageView)findViewById(R.id.PullBolt);
gunView=(ImageView)findViewById(R.id.Gun);
triggerView=(ImageView)findViewById(R.id.Trigger);
fireButton=(Button)findViewById(R.id.firebutton);
// Decoded once and shared by every bullet view in the grid; onDestroy recycles it.
bulletBitmap = BitmapFactory.decodeResource(appContext .getResources(), bulletBitmapRes);
Typeface.createFromAsset(appContext .getAssets(), "FONTS/FONT.otf");
reloadIndicator=(ImageView)findViewById(R.id.StartReloadButton);
flashView=(ImageView)findViewById(R.id.flashView);
gunLayout=(RelativeLayout)findViewById(R.id.gunLayout);
bottomBar=(RelativeLayout)findViewById(R.id.bottomBar);
backgroundLayout=(RelativeLayout)findViewById(R.id.backgroundLayout);
footerLayout=(RelativeLayout)findViewById(R.id.footerLayout);
 // Settings come from the default shared preferences: BackInt for the background, plus slow, ammo,
 // vibrate and smokebool, which defaults to true.
 prefs = PreferenceManager.getDefaultSharedPreferences(appContext );
menuButton=(ImageButton)findViewById(R.id.mod_button);
backgroundRes= prefs.getInt("BackInt", R.drawable.back_theme);
backgroundLayout.setBackgroundDrawable(appContext .getResources().getDrawable(backgroundRes));
menuButton.setOnClickListener(this);
fireButton.setOnTouchListener(this);
fireButton.setOnClickListener(BulgAk.this);
modeIconView.setOnClickListener(this);
pullButtonView.setOnClickListener(this);
reloadIndicator.setOnClickListener(this);
slowMode = prefs.getBoolean("slow", false);
ammoMode = prefs.getBoolean("ammo", false);
vibrateEnabled = prefs.getBoolean("vibrate", false);
prefs.getBoolean("shake", false);
smokeEnabled = prefs.getBoolean("smokebool", true);
    // applySpeedSettings runs after this, so the bolt durations baked in here are updated at the
    // next startCycle or the next initAnimations.
    initAnimations();
fireRepeatTask = new BulgAkRepeatRunnable(this);
applySpeedSettings();
// The fire button starts unclickable; BulgAkResetRunnable is posted on the gun view 500 ms later.
fireButton.setClickable(false);
gunView.postDelayed(new BulgAkResetRunnable(this), 500);

    }
    @Override
protected void onDestroy() {
	// Frees the ad view, the shared bullet bitmap and all five sound pools; none of them can be
	// used after this.
	bannerAd.destroy();
	super.onDestroy();
		if (bulletBitmap != null)
		bulletBitmap.recycle();
shotSoundPool.release();
dryFireSoundPool.release();
reloadSoundPool.release();
clickSoundPool.release();
ambientSoundPool.release();

}
/**
 * autoPause pauses the active streams of each pool, and autoResume in onResume resumes them.
 */
protected void onPause() {
    super.onPause();
        shotSoundPool.autoPause();
            dryFireSoundPool.autoPause();
            reloadSoundPool.autoPause();
            clickSoundPool.autoPause();
            ambientSoundPool.autoPause();
}

protected void onResume() {
    super.onResume();
    shotSoundPool.autoResume();
    dryFireSoundPool.autoResume();
    reloadSoundPool.autoResume();
    clickSoundPool.autoResume();
    ambientSoundPool.autoResume();

    }
/**
 * Derives on-screen sizes, margins and animation distances from the measured gun image and
 * background layout, then rebuilds the animations. It runs on each focus change rather than once,
 * so the values are recomputed and the views relaid every time.
 */
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	
	DisplayMetrics metrics = getResources().getDisplayMetrics();
	
	// Top margins below add (screenHeight - gunHeight) / 2, placing the gun's top as if it were
	// centred on the screen; an 800 px screen and a 600 px gun give a 100 px offset.
	screenHeight = metrics.heightPixels;

	backgroundWidth = backgroundLayout.getWidth();
	backgroundHeight = backgroundLayout.getHeight();
	float gunWidth = gunView.getMeasuredWidth();
	float gunHeight = gunView.getMeasuredHeight();
	// For a 1000 x 600 px gun: recoilDistance 92 and rangeHeight 55.
	recoilDistance = (int) (gunWidth * 0.0924292f);
	ammoWidth = (int) (gunWidth * 0.01710364f);
	ammoHeight = (int) (gunHeight * 0.0600819f);
	rangeHeight = (int) (gunHeight * 0.09242920f);
	// Width-dependent scales: one set above 481 px, the other at 481 px and narrower.
	if(backgroundWidth>481){
	slideDistance = (int) (gunWidth * 0.0124292f);
	smokeScaleX = (int) (gunWidth * 0.00710994f);
	smokeScaleY = (int) (gunHeight * 0.00811241f);
	flashScale = (int) (gunWidth * 0.00282920f);
	smokeDriftX = (gunWidth * 0.07210994f);
	smokeDriftY = (gunHeight * 0.07210994f);
	smokeStartScale = (gunWidth * 0.0009099400f);
	}
	// Narrow screens get larger factors, and the casts truncate: flashScale is 2 for a 1000 px gun
	// in the wide branch but 5 for a 480 px gun in this one.
	if(backgroundWidth<=481){
		slideDistance = (int) (gunWidth * 0.0174292f);
		smokeScaleX = (int) (gunWidth * 0.02210994f);
		smokeScaleY = (int) (gunHeight * 0.02611241f);
		flashScale = (int) (gunWidth * 0.0120292f);
		smokeDriftX = (gunWidth * 0.22210994f);
		smokeDriftY = (gunHeight * 0.06210994f);
		smokeStartScale = (gunWidth * 0.004709940f);
		}
	smokeWidth = (int) (gunWidth * 0.07210994f);
	smokeHeight = (int) (gunHeight * 0.05111241f);
	smokeLeftMargin = (int) (gunWidth * 0.4044292f);
	// For a 1000 x 600 gun on an 800 px screen: 100 + 205.9 - 1 gives 304 px.
	smokeTopMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.3431593f - 1);

	RelativeLayout.LayoutParams muzzleViewLayoutParams = new RelativeLayout.LayoutParams(
			(int) (gunWidth * 0.0776033600f), (int) (gunHeight * 0.048569500f));
	muzzleViewLayoutParams.leftMargin = (int) (gunWidth * 0.41092920f);
	muzzleViewLayoutParams.topMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.337653f - 1);
	muzzleView.setLayoutParams(muzzleViewLayoutParams);

	RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
			(int) (gunWidth * 0.21160336000000f), (int) (gunHeight * 0.0655695f));
	titleViewLayoutParams.leftMargin = (int) (gunWidth * 0.3009292f);
	titleViewLayoutParams.topMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.332365300000f - 1);
	titleView.setLayoutParams(titleViewLayoutParams);

	RelativeLayout.LayoutParams pullButtonLayoutParameters = new RelativeLayout.LayoutParams(
			(int) (gunWidth * 0.103408f), (int) (gunHeight * 0.330035400f));
	pullButtonLayoutParameters.leftMargin = (int) (gunWidth * 0.40042920f);
	pullButtonLayoutParameters.topMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.385365300f - 1);
	pullButtonView.setLayoutParams(pullButtonLayoutParameters);
	RelativeLayout.LayoutParams triggerLayoutParamaters = new RelativeLayout.LayoutParams((int) (gunWidth * 0.02203364f),
			(int) (gunHeight * 0.055169500f));
	triggerLayoutParamaters.leftMargin = (int) (gunWidth * 0.3389181800f);
	triggerLayoutParamaters.topMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.4277627000f - 1);
	triggerView.setLayoutParams(triggerLayoutParamaters);

	RelativeLayout.LayoutParams fireButtonLayoutParameters = new RelativeLayout.LayoutParams(
			(int) (gunWidth * 0.095033640000f), (int) (gunHeight * 0.25716950f));
	fireButtonLayoutParameters.leftMargin = (int) (gunWidth * 0.3009182000f);
	fireButtonLayoutParameters.topMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.407627f - 1);
	fireButton.setLayoutParams(fireButtonLayoutParameters);
	// Rebuilt only after the distances above are set, since the animations copy those values when
	// constructed.
	initAnimations();

	// The bottom bar is a ninth of the background height, and the footer, placed above it, a
	// seventh.
	RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			(int) backgroundHeight / 9);

	bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

	bottomBar.setLayoutParams(bottomBarParams);

	RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			(int) backgroundHeight / 7);
	footerParams.addRule(RelativeLayout.ABOVE, R.id.bottomBar);

	footerLayout.setLayoutParams(footerParams);

	RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (backgroundWidth * 0.2026036f),
			(int) (backgroundHeight * 0.15236364f));
	buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	menuButton.setLayoutParams(buttonParams);

	RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams((int) (backgroundWidth * 0.18260360f),
			(int) (backgroundHeight * 0.18236364f));

	backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	backButton.setLayoutParams(backButtonParams);
	
	RelativeLayout.LayoutParams StartReloadButtonParams = new RelativeLayout.LayoutParams(
			(int) (backgroundWidth * 0.29260370f),
			(int) (backgroundHeight * 0.1411700f));
	
	StartReloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
	reloadIndicator.setLayoutParams(StartReloadButtonParams);
	
	RelativeLayout.LayoutParams  modeIconViewParameters = new RelativeLayout.LayoutParams(
														(int) (backgroundWidth * 0.15236364f),
														(int) (backgroundHeight * 0.15236364f));
	modeIconViewParameters.addRule(RelativeLayout.LEFT_OF, R.id.mod_button);
	modeIconViewParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	modeIconView.setLayoutParams(modeIconViewParameters);

	// The bullet rectangle feeds the smoke views in playShotEffects, and the flash rectangle
	// positions flashView just to its right.
	bulletWidth = (int) (gunWidth * 0.11410364f);
	bulletHeight = (int) (gunHeight * 0.2200819f);
	bulletLeftMargin = (int) (gunWidth * 0.80770820f);
	bulletTopMargin = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.260002700f - 1);
	flashViewWidth = (int) (gunWidth * 0.07410364f);
	flashViewHeight = (int) (gunHeight * 0.1700819f);
	flashViewLeft = (int) (gunWidth * 0.87770820f);
	flashViewTop = (int) ((screenHeight - gunHeight) / 2 + gunHeight * 0.300002700f - 1);

	RelativeLayout.LayoutParams flashViewLayoutparameters = new RelativeLayout.LayoutParams(flashViewWidth,
			flashViewHeight);
	flashViewLayoutparameters.topMargin = flashViewTop;
	flashViewLayoutparameters.leftMargin = flashViewLeft;
	flashView.setLayoutParams(flashViewLayoutparameters);

}



}
