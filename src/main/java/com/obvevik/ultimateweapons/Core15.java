/*
 * Runs one gun-simulation screen: presses on a trigger button fire shots that play a sound,
 * optional vibration, a muzzle flash, smoke and recoil animations, and, unless ammoMode is on, use
 * up a magazine drawn as a grid of bullet images. onCreate wires up the views, sound pools,
 * preferences and ads. onWindowFocusChanged later sizes and places the overlay views as fractions
 * of the measured gun image and rebuilds the animations from those sizes, so the geometry is only
 * right once layout has happened. A press flows from onTouch through the gunMode switch to
 * fireShot and playFireEffects, and the Core15... listener and runnable classes call back into the
 * package-private methods. Shared fields such as ammoRemaining, holdHandler, adState and the
 * timing values tie these paths together.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class Core15 extends Activity implements
 OnClickListener, OnTouchListener {
	/**
	 * Works as a pressed flag as well as a handler: ACTION_DOWN creates it, ACTION_UP or
	 * ACTION_CANCEL nulls it, and a second ACTION_DOWN while it is non-null is ignored.
	 */
	Handler holdHandler;
	/**
	 * Built in onCreate; in gun mode 1 it is posted on holdHandler pressDelay ms after a press,
	 * and releasing the trigger removes it.
	 */
	Runnable pressRunnable;

	// calculations variables
	int bulletIdEnd = 1030;
	/**
	 * Bullet views get ids counted up from 1000 in buildAmmoGrid, and fireShot finds the last
	 * round as 999 + ammoRemaining, so the grid ids and the ammo count must stay in step.
	 */
	int bulletIdBase = 1000;
	int idCounter = 1000;
	/**
	 * Bullets per grid row; with the starting 30 rounds this gives a single full row.
	 */
	int gridColumns = 30;
	int bulletDrawableId = R.drawable.bullet2;
	private int vibrateMs = 50;
	/**
	 * Base smoke animation time in ms; applySpeedMode sets it to 900 in normal mode and 3600 in
	 * slow mode.
	 */
	private long baseDuration = 900;
	private int tiltDuration = 350;
	private int spinDuration = 250, spinRepeatTime = 500, floatDuration = 500;
	/**
	 * Trigger timing unit in ms that other durations derive from, e.g. with 85 the eject fall
	 * takes 170 - 42 = 128 ms and the casing slide takes 340 ms.
	 */
	int pressDelay = 85;


	// real time variables
	int clickStreamId, ammoRemaining = 30;
	SoundPool soundPoolReload, soundPoolClick;
	private SoundPool soundPoolFire, soundPoolDryFire, soundPoolSpareClick;
	/**
	 * The ids stay at 1 only until onCreate replaces them with the ids returned by SoundPool.load.
	 */
	private int smokeDrawableId = R.drawable.smoke, soundFireId = 1, soundDryFireId = 1;
	int soundReloadId = 1, soundClickId = 1;
	private int recoilDuration = 500;


	// display fields
	private int screenHeight, smokeWidth, smokeHeight, smokeLeft, smokeTop, flashWidth, flashHeight,
		flashLeft, flashTop, bulletWidth, bulletHeight, bubbleWidth, bubbleHeight, bubbleLeft, bubbleTop;
	private float backdropWidth, backdropHeight;
	/**
	 * Geometry inputs for initAnimations and the smoke effects, also set in onWindowFocusChanged,
	 * so the animations built in onCreate see zeros until they are rebuilt there.
	 */
	private float travelDistance,tiltAmount,slideDistance,smokeScaleEnd,smokeScaleY;
	private float ejectScale,smokeDriftX, smokeDriftY, smokeScaleStart;

	private Vibrator vibrator;

	private TranslateAnimation recoilDownAnim, recoilUpAnim, kickAnim;
	TranslateAnimation returnAnim;
	private RotateAnimation tiltInAnim, tiltOutAnim;
	private RotateAnimation pressTiltIn, pressTiltOut, spinAnim;
	private TranslateAnimation ejectAnim, slideInAnim, slideOutAnim, floatAnim;
	private AnimationSet slideInSet, spinSet;
	AnimationSet returnSet;

	// display objects
	ImageView indicatorView, gunView, muzzleView, flashView, casingView, reloadView;
	ImageView reloadTextView;
	private ImageView modeButton, shellView, triggerView, bulletView;

	RelativeLayout gameLayer, backdrop;
	private RelativeLayout footerLayout, bottomBar, scopeLayer;
	Button triggerButton;

	Context appContext;
	/**
	 * gunMode cycles 1 to 2 to 3 via the modes button. The interstitial is loaded or shown only
	 * while adState is 2.
	 */
	int gunMode = 1, adState = 1;
	/**
	 * Most flags are read from preferences in onCreate; slideInNext picks which scope animation
	 * playFireEffects starts and is set true in onCreate.
	 */
	boolean vibrateEnabled, shakeEnabled, burstDone, ammoMode, slowMode, ready, gunBusy,
		smokeEnabled, trackingEnabled, slideInNext;

	boolean unlimitedEnabled;
	private ImageButton menuButton, backButton;
	SharedPreferences prefs;
	private SettingsDialog settingsDialog;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Cycled one entry per shot through smokeIndex to vary the smoke image.
	 */
	private static final int[] bubbleDrawableIds = {
	 R.drawable.smoke3,
	 R.drawable.smoke5,
	 R.drawable.smoke6,
	 R.drawable.smoke7 };
	/**
	 * Background resource id, read from the "BackInt" preference with the wood drawable as
	 * default.
	 */
	int backDrawable = R.drawable.wood,

	reloadStreamId;
	private Bitmap bulletBitmap;
	private int smokeIndex = 0;

	/**
	 * Lets helper classes mark the trigger as released so the next ACTION_DOWN is accepted; only
	 * the field is cleared, and nothing is removed from the passed handler.
	 */
	static void clearHoldHandler(Core15 core, Handler handler) {
		core.holdHandler = null;
	}

	/**
	 * Reads the current backDrawable field, so callers must set that field first.
	 */
	static void applyBackground(Core15 core) {
		core.backdrop.setBackgroundDrawable(core.appContext.getResources().getDrawable(core.backDrawable));
	}

	/**
	 * Only sets the timing fields. Animations that were already built keep their old durations
	 * unless they are given a new one at use time, as playFireEffects does for the slide and tilt
	 * animations and playReloadSequence does for the kick and return animations.
	 */
	final void applySpeedMode() {
		if (slowMode) {
			recoilDuration = 1200;
			tiltDuration = 1400;
			spinDuration = 1000;
			spinRepeatTime = 2000;
			floatDuration = 2000;
			pressDelay = 340;
			baseDuration = 3600;
			vibrateMs = 150;
		} else {
			recoilDuration = 500;
			tiltDuration = 350;
			spinDuration = 250;
			spinRepeatTime = 500;
			floatDuration = 500;
			pressDelay = 85;
			baseDuration = 900;
			vibrateMs = 50;
		}
	}

	/**
	 * Each call replaces the animation objects and uses the current slideDistance, travelDistance
	 * and tiltAmount. It runs once in onCreate, while these are still 0, and again in
	 * onWindowFocusChanged after they are measured.
	 */
	private void initAnimations() {
		recoilDownAnim = new TranslateAnimation(0, -slideDistance, 0, 0);
		recoilUpAnim = new TranslateAnimation(-slideDistance,0, 0, 0);
		// The kick moves travelDistance/5 right and 2 * travelDistance down, and returnAnim is its
		// exact reverse; e.g. travelDistance 50 gives 10 px right and 100 px down.
		kickAnim = new TranslateAnimation(0, travelDistance / 5, 0, travelDistance * 2);
		returnAnim = new TranslateAnimation(travelDistance / 5, 0, travelDistance * 2, 0);
		kickAnim.setDuration(recoilDuration);
		kickAnim.setAnimationListener(new Core15StartAnimationListener(this));
		kickAnim.setFillAfter(true);
		returnAnim.setDuration(recoilDuration);
		returnAnim.setFillAfter(true);
		returnAnim.setAnimationListener(new Core15ReturnAnimationListener(this));

		// Rotates between 30 and 0 degrees about the view's top centre in 40 ms; fill-after keeps
		// the trigger at its final angle between presses.
		pressTiltIn = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, .5f,
			Animation.RELATIVE_TO_SELF, 0f);
		pressTiltIn.setDuration(40);
		pressTiltIn.setFillAfter(true);
		pressTiltOut = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, .5f,
			Animation.RELATIVE_TO_SELF, 0f);
		pressTiltOut.setDuration(40);
		pressTiltOut.setFillAfter(true);
		// slideInSet shifts the scope left by tiltAmount while rotating to -tiltAmount/20 degrees
		// about an absolute x pivot of 0.5 px, and returnSet reverses this with overshoot. For
		// example, tiltAmount 20 gives a 20 px slide, a 1 degree tilt and an overshoot tension of
		// about 6.67.
		slideInSet = new AnimationSet(true);
		returnSet = new AnimationSet(true);
		tiltInAnim = new RotateAnimation(0, -tiltAmount / 20, Animation.ABSOLUTE,
			.5f, Animation.RELATIVE_TO_SELF, .5f);
		tiltOutAnim = new RotateAnimation(-tiltAmount / 20, 0, Animation.ABSOLUTE,
			.5f, Animation.RELATIVE_TO_SELF, .5f);
		slideOutAnim = new TranslateAnimation(-tiltAmount, 0, 0, 0);
		slideInAnim = new TranslateAnimation(0, -tiltAmount, 0, 0);
		slideInSet.addAnimation(slideInAnim);
		slideInSet.addAnimation(tiltInAnim);
		slideInSet.setFillAfter(false);
		slideInSet.setFillBefore(true);
		returnSet.addAnimation(slideOutAnim);
		returnSet.addAnimation(tiltOutAnim);
		returnSet.setFillAfter(false);
		returnSet.setFillBefore(true);
		// The overshoot tension grows with tiltAmount, so larger screens, where tiltAmount is
		// bigger, get a stronger bounce back.
		returnSet.setInterpolator(new OvershootInterpolator(tiltAmount / 3f));
	}

	final void playTriggerIn() {
		triggerView.startAnimation(pressTiltIn);
	}

	/**
	 * Reuses the shared recoilDownAnim with a new duration; the DelayedStartListener, given the
	 * same duration, is attached after the start and receives this run's callbacks.
	 */
	final void playKickBack(View view, int dur) {
		recoilDownAnim.setFillAfter(true);
		recoilDownAnim.setDuration(dur);
		view.startAnimation(recoilDownAnim);
		recoilDownAnim.setAnimationListener(new DelayedStartListener(this, dur));
	}

	/**
	 * With a null view no animation starts, but the listener is still replaced.
	 */
	final void playReturn(View view, int dur) {
		recoilUpAnim.setDuration(dur);
		recoilUpAnim.setFillAfter(true);
		Log.d("rep anim in right ", String.valueOf(view));
		if (view != null)
			view.startAnimation(recoilUpAnim);
		recoilUpAnim.setAnimationListener(new ResetAnimationListener(this));
	}

	// slides the casing out and schedules its return
	final void playCasingSlide() {
		// The slide out takes 4 * pressDelay and the slide back 4 * pressDelay + pressDelay/3,
		// e.g. 340 ms and 368 ms at pressDelay 85. The slide back is posted after 4 * pressDelay
		// so it starts as the slide out ends.
		TranslateAnimation slideOut = new TranslateAnimation(0, -slideDistance, 0, 0);
		TranslateAnimation slideBack = new TranslateAnimation(-slideDistance, 0, 0, 0);
		slideBack.setDuration((pressDelay << 2) + pressDelay / 3);
		slideOut.setDuration(pressDelay << 2);
		slideBack.setFillAfter(true);
		slideOut.setFillAfter(true);
		casingView.startAnimation(slideOut);
		casingView.postDelayed(new Core15SlideRunnable(this, slideBack), pressDelay << 2);
	}

	// fills the game layer with one bullet image per round, gridColumns to a row
	public final void buildAmmoGrid(int count, int ignored) {
		// rows counts only full multiples of columns. With count 30 and 30 columns this gives rows
		// 1 and remainder 0, which builds one row of 30 bullets with ids 1000 to 1029.
		int columns = this.gridColumns;
		int rows = count / columns;
		int remainder = count % columns;
		float imageWidth = gunView.getMeasuredWidth();
		float backWidth = backdrop.getMeasuredWidth();
		reloadView.setVisibility(View.INVISIBLE);
		float imageHeight = gunView.getMeasuredHeight();
		int belowId;
		int nextId;
		// Backdrops at least 1200 px wide get smaller bullet fractions. In both branches the ids
		// start at 1000 and the first row sits below the gun image (R.id.shell).
		if (backWidth >= 1200) {
			bulletWidth = (int) (imageWidth * 0.01310364f);
			bulletHeight = (int) (0.1100819f * imageHeight);
			nextId = 1000;
			belowId = R.id.shell;
		} else {
			bulletWidth = (int) (imageWidth * 0.02010364f);
			bulletHeight = (int) (0.1800819f * imageHeight);
			nextId = 1000;
			belowId = R.id.shell;
		}
		while (rows > 0) {
			// Only the last row is shortened, to the remainder, and only when there is one.
			int inRow = ((rows == 1) & (remainder != 0)) ? Math.min(columns, remainder) : columns;
			int column = 0;
			while (column < inRow) {
				bulletView = new ImageView(this);
				bulletView.setId(nextId);
				bulletView.setImageBitmap(bulletBitmap);
				RelativeLayout.LayoutParams bulletParams = new RelativeLayout.LayoutParams(bulletWidth,
					bulletHeight);
				bulletView.setAdjustViewBounds(true);
				// The first bullet in a row aligns to the parent's left edge; each later one goes
				// right of the view whose id is one less, which is the bullet just added.
				if (column == 0) {
					bulletParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				} else {
					bulletParams.addRule(RelativeLayout.RIGHT_OF, bulletView.getId() - 1);
				}
				bulletParams.addRule(RelativeLayout.BELOW, belowId);
				bulletView.setLayoutParams(bulletParams);
				gameLayer.addView(bulletView);
				column++;
				nextId++;
			}
			rows--;
			// The next row goes below the last bullet of the finished row.
			belowId = nextId - 1;
		}
	}

	final void fireShot() {
		// Shots are handled only while the reload view is hidden. In ammoMode the effects play
		// without using a round; otherwise a round is spent only while ammoRemaining is above 0.
		if (gameLayer.getChildCount() >= 0) {
			if (reloadView.getVisibility() == View.INVISIBLE) {
				// The interstitial is offered when two or fewer rounds remain.
				if (adState == 2 && ammoRemaining <= 2) {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					// This sets adState to -1 (2 minus 3), so the interstitial is offered only
					// once until adState is set back to 2.
					adState = adState - (adState + 1);
				}

				if (ammoMode == true) {
					playFireEffects();
				} else {
					if (ammoRemaining > 0) {
						ejectAnim = new TranslateAnimation(0, 0, 0, 150);
						// Eject fall time is 2 * pressDelay - pressDelay/2, e.g. 170 - 42 = 128 ms
						// at pressDelay 85.
						ejectAnim.setDuration((pressDelay << 1) - pressDelay / 2);
						ejectAnim.setFillAfter(true);
						// The round being fired is the highest-numbered bullet view, e.g. 30
						// rounds left gives id 1029.
						int bulletId = (ammoRemaining-1) + 1000;
						shellView = (ImageView) findViewById(bulletId);
						if (bulletId >= 1000){
							shellView.startAnimation(ejectAnim);
						}
						playFireEffects();
					}
					ammoRemaining--;
				}
			}
			gameLayer.getChildCount();
			// Reaching 0 shows the reload view, which stops later fireShot calls until
			// playReloadSequence hides it.
			if (ammoRemaining == 0) {
				reloadView.setVisibility(View.VISIBLE);
			}
			reloadView.getVisibility();
		}
	}

	/**
	 * Plays every per-shot effect: smoke, flash, scope sway, optional bubble, muzzle kick, sound
	 * and optional vibration. fireShot calls it when a shot actually fires.
	 */
	private void playFireEffects() {
		if (smokeEnabled == true) {
			// smokeIndex is advanced before use and wraps at the array length, so the first shot
			// uses the second image.
			smokeIndex++;
			if (smokeIndex >= bubbleDrawableIds.length) {
				smokeIndex = 0;
			}
			int smokeDrawableId = bubbleDrawableIds[smokeIndex];

			final ImageView smokeParticle = new ImageView(Core15.this);
			RelativeLayout.LayoutParams smokeLayout = new RelativeLayout.LayoutParams(smokeWidth,
				smokeHeight);
			smokeLayout.topMargin = smokeTop;
			smokeLayout.leftMargin = smokeLeft;
			smokeParticle.setLayoutParams(smokeLayout);
			Random smokeRandom = new Random();
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				smokeParticle.setRotation(smokeRandom.nextInt(5) - 1);
				// The final rotation is -(0..359 - 180), a random angle from -179 to 180 degrees.
				smokeParticle.setRotation(-(smokeRandom.nextInt(360) - 180));
			}
			RelativeLayout smokeLayer = (RelativeLayout) findViewById(R.id.SmokeLayer);
			smokeParticle.setImageResource(smokeDrawableId);
			smokeLayer.addView(smokeParticle);
			Animation smokeHide = new AlphaAnimation(1.0f, 0.0f);
			TranslateAnimation moveSmoke = new TranslateAnimation(0, smokeDriftX / 2, 0,
				-smokeDriftY);
			// The drift time is baseDuration plus 0 to 2699 ms, e.g. 900 to 3599 ms in normal
			// mode.
			moveSmoke.setDuration(baseDuration + smokeRandom.nextInt(2700));

			// The puff grows from half size to ejectScale about its centre.
			ScaleAnimation scaleSmoke = new ScaleAnimation(0.5f, ejectScale, .5f, ejectScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleSmoke.setDuration(baseDuration);
			smokeHide.setDuration(baseDuration / 8);
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new AccelerateDecelerateInterpolator());
			set.addAnimation(smokeHide);
			set.setFillAfter(true);
			set.addAnimation(scaleSmoke);
			set.setDuration(baseDuration);
			set.addAnimation(moveSmoke);
			set.setFillAfter(true);

			smokeParticle.startAnimation(set);
			// The smoke layer is capped. At 15 children, the 12 views after the first two are
			// removed, so the first two children and the newest are kept.
			if (smokeLayer.getChildCount() >= 15) {
				smokeLayer.clearDisappearingChildren();
				smokeLayer.clearAnimation();
				smokeLayer.removeViews(2, 12);
			}
		}

		Random flashRandom = new Random();
		// sizeFloat lies in [4, 7), so the flash scales by 1 to 1.75 across and about 1.33 to 2.33
		// down, which varies its shape per shot.
		float sizeFloat = 4 + flashRandom.nextFloat() * 3;
		if(android.os.Build.VERSION.SDK_INT >= 11){
		flashView.setScaleX(sizeFloat / 4);
		flashView.setScaleY(sizeFloat / 3);
		}
		flashView.setVisibility(View.VISIBLE);
		// Core15HideRunnable is posted 20 ms after the flash is made visible.
		flashView.postDelayed(new Core15HideRunnable(this), 20);

		// The sway in takes half of tiltDuration and the way back takes the full time, with 150 ms
		// more on the rotation; e.g. 350 gives 175 ms in, 350 ms slide back and 500 ms tilt back.
		slideInAnim.setDuration(tiltDuration / 2);
		tiltInAnim.setDuration(tiltDuration / 2);
		slideOutAnim.setDuration(tiltDuration);
		tiltOutAnim.setDuration(tiltDuration + 150);
		if (slideInNext) {
			scopeLayer.startAnimation(slideInSet);
		} else {
			scopeLayer.startAnimation(returnSet);
		}

		// The listeners are attached after the start and are what receive this run's end
		// callbacks.
		slideInSet.setAnimationListener(new Core15ViewAnimationListener(this,scopeLayer));
		returnSet.setAnimationListener(new Core15FlagAnimationListener(this));
		// The bubble effect runs only on API level 15 and below.
		if (android.os.Build.VERSION.SDK_INT <= 15) {
		spawnBubble();
	}
		// The muzzle kick lasts pressDelay - pressDelay/3, e.g. 85 - 28 = 57 ms.
		playKickBack(muzzleView, pressDelay - pressDelay / 3);
		// Plays at full left and right volume with priority 0, no loop and normal rate.
		soundPoolFire.play(soundFireId, 1, 1, 0, 0, 1);
		if (vibrateEnabled) {
			vibrator.vibrate(vibrateMs);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The trigger button also reaches here through performClick, but it
		// has no branch, so nothing happens for it.
		switch (v.getId()) {
		case R.id.reloadCenter:
			// The reload view only acts while it is visible, which fireShot ensures happens at 0
			// rounds.
			if (reloadView.getVisibility() == View.VISIBLE) {
				playReloadSequence();
			}
			break;
		case R.id.menu:
			settingsDialog = new SettingsDialog(this, R.style.MenuDialogTheme);
			settingsDialog.show();
			// Core15DismissListener is attached to the dialog after it is shown.
			settingsDialog.setOnDismissListener(new Core15DismissListener(this));
			// Shows options menu
			break;

		case R.id.modes:
			// Each tap moves to the next mode and sets the button image that matches it, wrapping
			// from 3 back to 1.
			switch (gunMode) {
			case 1:
				gunMode = 2;
				modeButton.setImageResource(R.drawable.button_diverging);
				break;
			case 2:
				gunMode = 3;
				modeButton.setImageResource(R.drawable.button_converging);
				break;
			case 3:
				modeButton.setImageResource(R.drawable.button_aze);
				gunMode = 1;
				break;
			}
			break;
		case R.id.reloadText:
			playReloadSequence();
			break;
		case R.id.back:
			super.onBackPressed();
			break;
		}
	}

	private void playReloadSequence() {
		// Clicks on the reload text are disabled while kickAnim plays on it; that animation's
		// Core15StartAnimationListener, attached in initAnimations, receives its callbacks. Hiding
		// the reload view here lets fireShot run again.
		reloadTextView.setClickable(false);
		kickAnim.setDuration(recoilDuration);
		returnAnim.setDuration(recoilDuration);
		reloadTextView.startAnimation(kickAnim);
		reloadView.setVisibility(View.INVISIBLE);
		gameLayer.clearAnimation();
		if (adState == 2) {
			loadInterstitial();
		}
	}

	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	final void spawnBubble() {
		// Adds a spinning, falling bubble and, if smoke is on, a smoke puff to bubbleLayer at the
		// bubble fields' position.
		Random random = new Random();
		final ImageView bubbleParticle = new ImageView(Core15.this);
		RelativeLayout.LayoutParams bubbleRule = new RelativeLayout.LayoutParams
			(bubbleWidth, bubbleHeight);
		bubbleRule.leftMargin = bubbleLeft;
		bubbleRule.topMargin = bubbleTop;
		bubbleParticle.setLayoutParams(bubbleRule);
		bubbleParticle.setImageResource(smokeDrawableId);

		final RelativeLayout smokeLayer = (RelativeLayout) findViewById(R.id.bubbleLayer);
		smokeLayer.clearDisappearingChildren();
		// Caps the layer: at 8 or more children, the 6 after the first are removed, e.g. 8
		// children leave the first and the last before the new bubble is added.
		if(smokeLayer.getChildCount() >= 8){
			smokeLayer.clearDisappearingChildren();
			smokeLayer.clearAnimation();
			smokeLayer.removeViews(1, 6);
		}
		smokeLayer.addView(bubbleParticle);
		spinSet = new AnimationSet(true);

		spinAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		spinAnim.setDuration(spinDuration);
		spinAnim.setRepeatMode(Animation.RESTART);
		// The repeat count is spinRepeatTime / spinDuration, which is 500/250 = 2 in normal mode
		// and 2000/1000 = 2 in slow mode, so the spin always runs three times.
		spinAnim.setRepeatCount((int) (spinRepeatTime / spinAnim.getDuration()));

		spinSet.addAnimation(spinAnim);
		// Horizontal travel ends between -0.4 and 0.1 of the parent width, and vertical travel
		// between 1 and 2 parent heights downward.
		floatAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			.1f + random.nextFloat() / -2, Animation.RELATIVE_TO_PARENT,
			0.0f, Animation.RELATIVE_TO_PARENT, 1.0f + 1 * random.nextFloat());
		floatAnim.setDuration(floatDuration);
		spinSet.addAnimation(floatAnim);
		spinSet.setFillAfter(true);
		bubbleParticle.startAnimation(spinSet);
		if (smokeEnabled == true) {
			final ImageView smokeParticle = new ImageView(Core15.this);
			RelativeLayout.LayoutParams smokeLayout = new RelativeLayout.LayoutParams
				(bubbleWidth, bubbleHeight);
			smokeLayout.leftMargin = bubbleLeft;
			smokeLayout.topMargin = bubbleTop;
			smokeParticle.setLayoutParams(smokeLayout);
			smokeParticle.setImageResource(R.drawable.smoke_puff);
			final Random randomInt = new Random();
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// The puff rotation is 0..169 - 70, an angle from -70 to 99 degrees.
				smokeParticle.setRotation(randomInt.nextInt(170) + 50 - 120);
			}
			Animation smokeHide = new AlphaAnimation(1.0f, 0.0f);
			smokeLayer.addView(smokeParticle);
			ScaleAnimation bubbleScale = new ScaleAnimation(smokeScaleStart / 2, smokeScaleEnd,
				smokeScaleStart / 2, smokeScaleY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
			// Growth lasts baseDuration + 1000 ms plus up to 3299 ms more at random.
			bubbleScale.setDuration(baseDuration + 1000 + randomInt.nextInt(3300));
			AnimationSet scaleSet = new AnimationSet(true);
			scaleSet.setInterpolator(new AccelerateInterpolator());

			TranslateAnimation moveSmoke2 = new TranslateAnimation(0, 0, 0, smokeDriftY * 3);
			moveSmoke2.setDuration(baseDuration / 2);
			smokeHide.setDuration(baseDuration / 3);
			scaleSet.setFillAfter(true);
			scaleSet.setDuration(baseDuration - baseDuration / 2);
			scaleSet.addAnimation(bubbleScale);
			scaleSet.addAnimation(smokeHide);
			scaleSet.addAnimation(moveSmoke2);
			smokeParticle.startAnimation(scaleSet);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before every findViewById below, or the lookups would find
		// nothing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core15);
		appContext = getApplicationContext();
		bottomBar = (RelativeLayout) findViewById(R.id.adView);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// The banner request adds the emulator as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		bottomBar.addView(adView);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// The interstitial is requested once at start and again on each reload while adState is 2.
		loadInterstitial();
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		indicatorView = (ImageView) findViewById(R.id.indicator);
		casingView = (ImageView) findViewById(R.id.casing);
		// Each sound gets its own pool. The fire and dry-fire pools allow two overlapping streams,
		// and the click pools allow one.
		soundPoolFire = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolDryFire = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolReload = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundPoolClick = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPoolSpareClick = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		slideInNext = true;
		muzzleView = (ImageView) findViewById(R.id.fire);
		soundFireId = soundPoolFire.load(this, R.raw.audco, 1);
		soundDryFireId = soundPoolDryFire.load(this, R.raw.audgameclick, 1);
		soundReloadId = soundPoolReload.load(this, R.raw.audzg, 1);
		// Loaded sound ids replace the default value 1.
		soundClickId = soundPoolClick.load(this, R.raw.core15_click, 1);
		soundPoolSpareClick.load(this, R.raw.core15_click, 1);
		modeButton = (ImageView) findViewById(R.id.modes);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		getSystemService(Context.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		gameLayer = (RelativeLayout) findViewById(R.id.GameLayer);
		reloadTextView = (ImageView) findViewById(R.id.reloadText);
		gunView = (ImageView) findViewById(R.id.shell);
		triggerView = (ImageView) findViewById(R.id.trigger);
		triggerButton = (Button) findViewById(R.id.triggerButton);
		bulletBitmap = BitmapFactory.decodeResource(appContext.getResources(), bulletDrawableId);
		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");
		reloadView = (ImageView) findViewById(R.id.reloadCenter);
		flashView = (ImageView) findViewById(R.id.muzzle);
		scopeLayer = (RelativeLayout) findViewById(R.id.ScopeLayer);
		bottomBar = (RelativeLayout) findViewById(R.id.adView);
		backdrop = (RelativeLayout) findViewById(R.id.MainLayout);
		footerLayout = (RelativeLayout) findViewById(R.id.footerLayout);
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		menuButton = (ImageButton) findViewById(R.id.menu);
		// The preference stores a drawable resource id directly.
		backDrawable = prefs.getInt("BackInt", R.drawable.wood);
		backdrop.setBackgroundDrawable(appContext.getResources().getDrawable(backDrawable));

		menuButton.setOnClickListener(this);
		triggerButton.setOnTouchListener(Core15.this);
		triggerButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		reloadTextView.setOnClickListener(this);
		reloadView.setOnClickListener(this);
		slowMode = prefs.getBoolean("slow", false);
		ammoMode = prefs.getBoolean("ammo", false);
		vibrateEnabled = prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeEnabled = prefs.getBoolean("smokebool", true);

		// These animations are built before onWindowFocusChanged has measured anything, so the
		// size-based ones start with zero distances until they are rebuilt there.
		initAnimations();
		pressRunnable = new Core15PeriodicRunnable(this);

		// Runs after initAnimations, so kickAnim and returnAnim keep the normal recoilDuration
		// until playReloadSequence sets their durations again.
		applySpeedMode();
		// The trigger starts disabled; Core15ClickableRunnable is posted to run 500 ms later.
		triggerButton.setClickable(false);
		gunView.postDelayed(new Core15ClickableRunnable(this), 500);
	}

	@Override
	protected void onDestroy() {
		// Every sound pool is released here, so no pool may be used after destruction.
		adView.destroy();
		super.onDestroy();
		if (bulletBitmap != null) {
			bulletBitmap.recycle();
		}
		soundPoolFire.release();
		soundPoolDryFire.release();
		soundPoolReload.release();
		soundPoolClick.release();
		soundPoolSpareClick.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// autoPause pauses each pool's active streams, and onResume's autoResume resumes them.
		soundPoolFire.autoPause();
		soundPoolDryFire.autoPause();
		soundPoolReload.autoPause();
		soundPoolClick.autoPause();
		soundPoolSpareClick.autoPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundPoolFire.autoResume();
		soundPoolDryFire.autoResume();
		soundPoolReload.autoResume();
		soundPoolClick.autoResume();
		soundPoolSpareClick.autoResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the button's normal touch handling go on. It returns true for a
		// repeated ACTION_DOWN or for a release with no matching press.
		boolean stopPropigation = false;

		switch (v.getId()) {
		case R.id.triggerButton:
			if (triggerButton.isClickable()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A press is ignored while holdHandler is set, including after a mode 3
						// burst until the burst chain clears it through clearHoldHandler.
						if (holdHandler != null) {
							// Trigger has already been pressed
							stopPropigation = true;
							break;
						}
						holdHandler = new Handler();
						// When empty, the click sound plays on every press, whatever the mode. It
						// goes by the magazine before this press fires.
						if (ammoRemaining == 0) {
							soundPoolDryFire.play(soundDryFireId, 1, 1, 0, 0, 1);
						}
						switch (gunMode) {
						// Mode 3 disables the trigger for a three-shot burst, pressDelay apart, and the
						// burst chain re-enables it. Mode 2 fires once per press. Mode 1 starts the
						// repeating runnable after pressDelay.
						case 3:
							if (ammoRemaining > 0){
								triggerButton.setClickable(false);
								triggerButton.postDelayed(new Core15DelayedRunnable(this), pressDelay);
							}
							break;
						case 2:
							fireShot();
							break;
						case 1:

							holdHandler.postDelayed(pressRunnable, pressDelay);
							break;
						}
						triggerView.startAnimation(pressTiltOut);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (holdHandler == null) {
							stopPropigation = true;
							break;
						}
						// Stops any pending mode 1 repeat before clearing the pressed flag.
						holdHandler.removeCallbacks(pressRunnable);
						holdHandler = null;

						// In mode 3 with ammo, the trigger animation is left to the burst chain's
						// reset runnable.
						if (gunMode != 3) {
							playTriggerIn();
						}
						if (gunMode == 3 && ammoRemaining == 0) {
							playTriggerIn();
						}
						// onClick has no branch for the trigger id, so this fires no shot.
						v.performClick();
						break;
					}
			}
			break;
		}
		return stopPropigation;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change and recomputes all geometry from the measured gun image, so
		// the positions depend on layout having finished.
		super.onWindowFocusChanged(hasFocus);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		backdropWidth = backdrop.getWidth();
		backdropHeight = backdrop.getHeight();

		float imageWidth = gunView.getMeasuredWidth();
		float imageHeight = gunView.getMeasuredHeight();

		float smokeWidthX = 0.11410364f;
		float smokeHeightY = 0.2200819f;
		float smokeLeftX = 0.8077082f;
		float smokeTopY = 0.2600027f;
		float flashWidthX = 0.07410364f;
		float flashHeightY = 0.1700819f;
		float flashLeftX = 0.8777082f;
		float flashTopY = 0.3000027f;
		float muzzleWidthX = 0.09060337f;
		float muzzleHeightY = 0.0400695f;
		float muzzleLeftX = 0.33454293f;
		float muzzleTopY = 0.3591593f;
		float indicatorWidthX = 0.09010994f;
		float indicatorHeightY = 0.05211241f;
		float indicatorLeftX = 0.3394292f;
		float indicatorTopY = 0.3521593f;
		float casingWidthX = 0.10010994f;
		float casingHeightY = 0.02411241f;
		float casingLeftX = 0.2404292f;

		// Casting to int truncates, e.g. an image 1000 px wide gives slideDistance 80.
		slideDistance = (int) (imageWidth * .0800292f);
		bulletWidth = (int) (imageWidth * 0.01710364f);
		bulletHeight = (int) (imageHeight * 0.0600819f);
		travelDistance = (int) (imageHeight * .0924292f);

	// Backdrops wider than 481 take the first set of values, narrower ones the second.
	if (backdropWidth > 481) {
			tiltAmount = (int) (imageWidth * 0.0124292f);
			smokeScaleEnd = (int) (imageWidth * 0.00710994f);
			smokeScaleY = (int) (imageHeight * 0.00811241f);
			ejectScale = (int) (imageWidth * 0.0028292f);
			smokeDriftX = imageWidth * 0.07210994f;
			smokeDriftY = imageHeight * 0.07210994f;
			smokeScaleStart = imageWidth * 0.00090994f;
		}		
		
		// Because 481 itself falls in this branch, the two branches never both apply.
		if (backdropWidth <= 481) {
			tiltAmount = (int) (imageWidth * 0.0174292f);
			smokeScaleEnd = (int) (imageWidth * 0.02210994f);
			smokeScaleY = (int) (imageHeight * 0.02611241f);
			ejectScale = (int) (imageWidth * 0.0120292f);
			smokeDriftX = imageWidth * 0.22210994f;
			smokeDriftY = imageHeight * 0.06210994f;
			smokeScaleStart = imageWidth * 0.00470994f;
		}
		
		bubbleWidth = (int) (imageWidth * 0.08010994f);
		bubbleHeight = (int) (imageHeight * 0.04811241f);
		bubbleLeft = (int) (imageWidth * 0.3274292f);
		// Top margins here follow one pattern: half the space left above the image, plus a
		// fraction of the image height, minus 1. E.g. a screen 1280 px high with an image 720 px
		// high gives 280 + 0.3591593 * 720 - 1, which truncates to 537.
		bubbleTop = (int) ((screenHeight-imageHeight)/2 + .3591593f * imageHeight - 1);

		RelativeLayout.LayoutParams muzzleParams = new RelativeLayout.LayoutParams(
				(int) (muzzleWidthX * imageWidth), (int) (imageHeight * muzzleHeightY));
		muzzleParams.leftMargin = (int) (imageWidth * muzzleLeftX);
		muzzleParams.topMargin = (int) ((screenHeight-imageHeight)/2 + muzzleTopY * imageHeight - 1);
		muzzleView.setLayoutParams(muzzleParams);
		
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams((int) (indicatorWidthX * imageWidth),
		(int) (imageHeight * indicatorHeightY));
		indicatorParams.leftMargin = (int) (indicatorLeftX * imageWidth);
		indicatorParams.topMargin = (int) ((screenHeight-imageHeight)/2 + indicatorTopY * imageHeight - 1);
		indicatorView.setLayoutParams(indicatorParams);
		
		RelativeLayout.LayoutParams casingParams = new RelativeLayout.LayoutParams((int) (casingWidthX * imageWidth),
		(int) (imageHeight * casingHeightY));
		casingParams.leftMargin = (int) (casingLeftX * imageWidth);
		casingParams.topMargin = (int) ((screenHeight-imageHeight)/2 + .3471593f * imageHeight - 1);
		casingView.setLayoutParams(casingParams);

		RelativeLayout.LayoutParams reloadTextParams = new RelativeLayout.LayoutParams(
			(int) (.103408f * imageWidth), (int) (.3200354f * imageHeight));
		reloadTextParams.leftMargin = (int) (.3414292f * imageWidth);
		reloadTextParams.topMargin = (int) ((screenHeight-imageHeight)/2 + .4153653f * imageHeight - 1);
		reloadTextView.setLayoutParams(reloadTextParams);

		RelativeLayout.LayoutParams trigParams2 = new RelativeLayout.LayoutParams(
		(int) (.01703364f * imageWidth), (int) (.0598695f * imageHeight));
		trigParams2.leftMargin = (int) (.3070182f * imageWidth);
		trigParams2.topMargin = (int) ((screenHeight-imageHeight)/2 + .4787627f * imageHeight - 1);
		triggerView.setLayoutParams(trigParams2);
		
		RelativeLayout.LayoutParams button2Params = new RelativeLayout.LayoutParams((int) (.09503364f * imageWidth), (int) (.2571695f * imageHeight));
		button2Params.leftMargin = (int) (.24891819f * imageWidth);
		button2Params.topMargin = (int) ((screenHeight-imageHeight)/2 + .3977627f * imageHeight - 1);
		triggerButton.setLayoutParams(button2Params);
		
		// Rebuilt now that slideDistance, travelDistance and tiltAmount hold measured values.
		initAnimations();
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams
			(RelativeLayout.LayoutParams.FILL_PARENT, (int) backdropHeight / 9);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bottomBar.setLayoutParams(adParams);
		
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams
		(RelativeLayout.LayoutParams.FILL_PARENT, (int) backdropHeight / 7);
		footerParams.addRule(RelativeLayout.ABOVE, R.id.adView);

		footerLayout.setLayoutParams(footerParams);

		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams((int) (.2026036f * backdropWidth),
		(int) (backdropHeight*.15236364f));
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menuParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuButton.setLayoutParams(menuParams);

		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams
		((int) (.1826036f * backdropWidth), (int) (.18236364f * backdropHeight));
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backButtonParams);

		RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams((int) (.2926037f * backdropWidth),
		(int) (backdropHeight*.14117f));
		reloadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		reloadView.setLayoutParams(reloadParams);

		RelativeLayout.LayoutParams modeParams = new RelativeLayout.LayoutParams
		((int) (backdropWidth*.15236364f), (int) (backdropHeight*.15236364f));
		modeParams.addRule(RelativeLayout.LEFT_OF, R.id.menu);
		modeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		modeButton.setLayoutParams(modeParams);

		// Smoke geometry is only stored here; playFireEffects applies it to each new smoke view.
		smokeWidth = (int) (smokeWidthX * imageWidth);
		smokeHeight = (int) (smokeHeightY * imageHeight);
		smokeLeft = (int) (smokeLeftX * imageWidth);
		smokeTop = (int) ((screenHeight-imageHeight)/2 + smokeTopY * imageHeight - 1);

		flashWidth = (int) (flashWidthX * imageWidth);
		flashHeight = (int) (flashHeightY * imageHeight);
		flashLeft = (int) (imageWidth * flashLeftX);
		flashTop = (int) ((screenHeight - imageHeight)/2 +imageHeight * flashTopY - 1);

		// The flash view, unlike the smoke, is positioned directly because it is a single view
		// that is reused.
		RelativeLayout.LayoutParams flashParams
			= new RelativeLayout.LayoutParams(flashWidth, flashHeight);
		flashParams.topMargin = flashTop;
		flashParams.leftMargin = flashLeft;
		flashView.setLayoutParams(flashParams);
	}
}
