/*
 * Runs a single-gun shooting screen. onCreate loads sounds, views and preferences, and
 * onWindowFocusChanged sizes every view and animation from measureView's measured size.
 * layoutBullets adds bullet image views with consecutive ids from 1000, which onTouch and reload()
 * look up by id. A press on fireButton shakes the topmost bullet, calls fire() for smoke, flash,
 * recoil, sound and vibration, and decrements ammo; at zero the reloadIndicator overlay appears,
 * and tapping it calls reload(), which clears the bullet animations and refills ammo.
 */
package com.obvevik.ultimateweapons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

public class Shot1 extends Activity implements OnClickListener, OnTouchListener {
	
	/**
	 * reload() walks viewIdCounter and bulletViewId up together and stops when viewIdCounter
	 * equals viewIdLimit, so 1000 to 1005 covers bullet ids 1000 to 1004, one per round of
	 * magazineSize.
	 */
	int viewIdCounter = 1000;
	int bulletViewId = 1000;
	int viewIdLimit = 1005;
	/**
	 * Rounds per magazine: reload() refills ammo to this, and layoutBullets uses it as the row
	 * length.
	 */
	int magazineSize = 5;
	/**
	 * Decoded once in onCreate into bulletBitmap, which every bullet view shares and onDestroy
	 * recycles.
	 */
	int bulletResId = R.drawable.patron_small;
	private int vibrateMs = 50;


	//Bool vrednosti
	boolean unlimitedEnabled;
	boolean lowAmmoFlag;
	
	//Ostale 
	Button fireButton;
	int reloadSoundId;
	int hitCount;
	Context appContext;
	ImageView reloadIndicator;
	ImageView muzzleFlash;
	private RelativeLayout recoilLayout;
	boolean soundEnabled;
	RelativeLayout backgroundLayout;
	
	
	
	//Animacije
	private long animDuration = 900;
	private int slideDuration = 800;
	private int spinDuration = 50;
	private int spinTotalDuration = 500;
	private int driftDuration = 500;
	/**
	 * fire() derives the muzzle slide time from this as recoilDurationMs - recoilDurationMs/3,
	 * e.g. 50 - 16 = 34 ms.
	 */
	int recoilDurationMs = 50;
	private int recoilDuration = 60;
	/**
	 * Rounds left. In normal mode onTouch decrements it once per shot, and the bullet view with id
	 * ammo + 999 is the one shaken next.
	 */
	int ammo = 5;
	private Bitmap bulletBitmap;
	int reloadStreamId;
	RelativeLayout gameArea;
	/**
	 * Starts at 1, and reload() adds one each time; onTouch sets it to -1 during the second
	 * magazine once two or fewer rounds remain.
	 */
	private int magazineCount = 1;
	private SoundPool clickSoundPool;
	SoundPool reloadSoundPool;
	/**
	 * The smoke, puff and flash sizes, margins and scales below are all computed in
	 * onWindowFocusChanged from measureView's measured size.
	 */
	private int smokeWidth;
	private int smokeHeight;
	private float smokeScaleMax;
	private float smokeEndScaleY;
	private float flashScaleEnd;
	private float smokeDriftX;
	private float smokeDriftY;
	private float smokeScaleStart;
	private int smokeLeftMargin;
	private int smokeTopMargin;
	private ImageView gunView;
	ImageView muzzleView;
	private float layoutHeight;
	private float layoutWidth;
	private ImageView measureView;
	private int bulletWidth;
	private int bulletHeight;
	private TranslateAnimation shakeAnimation;
	private RelativeLayout footerLayout;
	private RelativeLayout middleLayout;
	private SoundPool fireSoundPool;
	private int smokeImageId = R.drawable.explossionsmoke1small;
	private int fireSoundId = 1;
	private int emptySoundId = 1;
	private Vibrator vibrator;
	private int screenHeight;
	private TranslateAnimation kickAnimation;
	private TranslateAnimation flashSlideAnimation;
	private TranslateAnimation returnAnimation;
	int shellSoundId = 1;
	int spareId = 1;
	private ImageView labelView;

	private RotateAnimation pressAnimation;

	private RotateAnimation releaseAnimation;

	private TranslateAnimation smokeDrift;

	private TranslateAnimation recoilAnimation;

	private RotateAnimation smokeSpin;

	private AnimationSet smokeSet;

	private ImageButton optionsButton;

	private ImageButton backButton;

	private SettingsDialog optionsDialog;

	SoundPool shellPool;
	
	SharedPreferences prefs;

	private float baseSize;

	private float slideDistance;

	private float recoilDistance;

	private int flashWidth;

	TranslateAnimation slideAnimation;

	SoundPool clickPool;

	private int puffLeftMargin;

	private int puffWidth;

	private int puffHeight;

	private int flashTopMargin;

	private int puffTopMargin;

	private int flashHeight;

	private int flashLeftMargin;

	/**
	 * Puff images fire() cycles through; the index advances before use, so shots take indexes 1,
	 * 2, 3, 0, 1 and so on.
	 */
	private static final int[] smokeFrameIds = {R.drawable.smoke1,
				R.drawable.smoke4, R.drawable.smoke5, R.drawable.smoke6};
	
	private int smokeFrameIndex = 0;

	boolean ammoMode;
	
	boolean shakeEnabled;
	
	boolean vibrateEnabled;
	
	boolean slowMode;
	
	boolean smokeEnabled;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shot_layout);
		
		appContext = getApplicationContext();
		// Each sound has its own pool; every pool is paused and resumed with the activity and
		// released in onDestroy.
		fireSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		clickSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		shellPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		clickPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		reloadSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		backButton = (ImageButton)findViewById(R.id.backShotButton);
		backButton.setOnClickListener(this);
		
		muzzleView = (ImageView) findViewById(R.id.muzzleView);
		labelView = (ImageView) findViewById(R.id.labelView);
			
		// load returns the sample id that play needs later; the fields hold 1 until these calls
		// replace them.
		fireSoundId = fireSoundPool.load(this, R.raw.boom, 1);
		emptySoundId = clickSoundPool.load(this, R.raw.noammo, 1);
		shellSoundId = shellPool.load(this, R.raw.cartridgeshot, 1);
		spareId = clickPool.load(this, R.raw.click, 1);
		reloadSoundId = reloadSoundPool.load(this, R.raw.show, 1);
	
		vibrator = (Vibrator) getSystemService(appContext.VIBRATOR_SERVICE);
		getSystemService(appContext.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gameArea = (RelativeLayout) findViewById(R.id.gameArea);
		measureView = (ImageView) findViewById(R.id.measureView);
		gunView = (ImageView) findViewById(R.id.gunView);
		fireButton = (Button) findViewById(R.id.fireButton);

		bulletBitmap = BitmapFactory.decodeResource(appContext.getResources(), bulletResId);

		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");
		
		reloadIndicator = (ImageView)findViewById(R.id.reloadOver);
		muzzleFlash = (ImageView)findViewById(R.id.muzzleFlash);
		recoilLayout = (RelativeLayout)findViewById(R.id.recoilLayout);
		footerLayout = (RelativeLayout) findViewById(R.id.footer);
		backgroundLayout = (RelativeLayout)findViewById(R.id.layoutBackground);
		middleLayout = (RelativeLayout) findViewById(R.id.middleLayout); 
		
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		optionsButton = (ImageButton)findViewById(R.id.optionsButton);
		
		// The background drawable id comes from the "BackInt" preference, falling back to
		// ak47_landscape; applyBackground reapplies whatever backgroundResId holds.
		backgroundResId = prefs.getInt("BackInt", R.drawable.ak47_landscape);
		
		Drawable newBack = appContext.getResources().getDrawable(backgroundResId);
		backgroundLayout.setBackgroundDrawable(newBack);
		
		optionsButton.setOnClickListener(this);
		
		// onTouch does the shooting; its ACTION_UP branch calls performClick, which reaches
		// onClick, whose switch has no fireButton case.
		fireButton.setOnTouchListener(this);
		fireButton.setOnClickListener(this);
		reloadIndicator.setOnClickListener(this);
	
		//Dohvatanje podataka iz preferenci
		
		slowMode = prefs.getBoolean("slow", false);
		ammoMode = prefs.getBoolean("ammo", false);
		vibrateEnabled = prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeEnabled = prefs.getBoolean("smokebool", true);
		
		// recoilDistance, slideDistance and baseSize are still 0 here; onWindowFocusChanged calls
		// initAnimations again after measuring, and also after applyDifficulty has set the
		// durations.
		initAnimations();
		applyDifficulty();

		// While the button is unclickable, onTouch returns at once and no shot is taken; reload()
		// makes it clickable.
		fireButton.setClickable(false);	
		
		
		
		measureView.postDelayed(new Shot1RetryRunnable(this), 500);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is only recycled if decoding produced one; each pool is released so its
		// native resources go.
		if (bulletBitmap != null) {
			bulletBitmap.recycle();
		}
		fireSoundPool.release();
		clickSoundPool.release();
		shellPool.release();
		clickPool.release();
		reloadSoundPool.release();
	}

	protected void onPause() {
		super.onPause();
		// autoPause pauses every active stream in a pool, and the autoResume calls in onResume
		// restart those same streams.
		fireSoundPool.autoPause();
		clickSoundPool.autoPause();
		shellPool.autoPause();
		clickPool.autoPause();
		reloadSoundPool.autoPause();
	}

	protected void onResume() {
		super.onResume();
		fireSoundPool.autoResume();
		clickSoundPool.autoResume();
		shellPool.autoResume();
		clickPool.autoResume();
		reloadSoundPool.autoResume();
	}
		
	/**
	 * Only sets fields: kickAnimation and returnAnimation pick up slideDuration only when
	 * initAnimations runs afterwards, and spawnSmoke and fire read the others on each call.
	 */
	final void applyDifficulty() {
			if (slowMode) {
				slideDuration = 1200;
				spinDuration = 1000;
				spinTotalDuration = 2000;
				driftDuration = 2000;
				recoilDurationMs = 200;
				recoilDuration = 240;
				animDuration = 900 * 4;
				vibrateMs = 150;
			} else {
				slideDuration = 500;
				spinDuration = 250;
				spinTotalDuration = 500;
				driftDuration = 500; //Povecati za sporiji tempo
				recoilDurationMs = 50;
				recoilDuration = 60;
				animDuration = 900;
				vibrateMs = 50;
				
		}
	}

	
	//////////REAL ANIMATION METHODS



	private void reload() {
		// Each outer pass clears the animation of the view with id bulletViewId, repeating that
		// call viewIdCounter times, so every id from 1000 to viewIdLimit - 1 must be a bullet view
		// or findViewById returns null. With the defaults, passes cover ids 1000 to 1004.
		magazineCount++;
		// Clears the animations of the bullet views (ids from 1000 upwards)
		while (viewIdCounter != viewIdLimit) {
			for (int i = 0; i < viewIdCounter; i++) {
				ImageView bullet = (ImageView) findViewById(bulletViewId);
				bullet.clearAnimation();
			}
			viewIdCounter++;
			bulletViewId++;
		}
		// Both ids go back to 1000 so the next reload walks the same range; left at 1005, the
		// while loop would be skipped.
		viewIdCounter = 1000;
		bulletViewId = 1000;
		// Clearing the shake animations (which fill after) returns the bullets to their rows,
		// matching the refilled count.
		ammo = magazineSize;	
		fireButton.setClickable(true);
		// onTouch only fires while this overlay is INVISIBLE, so hiding it lets shots resume.
		reloadIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Adds a spinning, falling particle to gameSpace and, with smokeEnabled, a second rotated
	 * image that scales, fades and slides; fire() calls it only on API 15 and below.
	 */
	final void spawnSmoke() {		
		Random rnd = new Random();
		ImageView particle = new ImageView(this);

		RelativeLayout.LayoutParams bulletParams = new RelativeLayout.LayoutParams(
				smokeWidth, smokeHeight);		
		
		bulletParams.leftMargin = smokeLeftMargin; 
		bulletParams.topMargin = smokeTopMargin;
		particle.setLayoutParams(bulletParams);
		
		particle.setImageResource(smokeImageId);

		final RelativeLayout gameSpace = (RelativeLayout)findViewById(R.id.gameSpace);	
		gameSpace.clearDisappearingChildren();

		// At 8 or more children, six views from index 1 are removed, keeping index 0 and the
		// newest; 8 children become 2, then 3 once the new particle is added.
		if (gameSpace.getChildCount() >= 8) {
			gameSpace.clearDisappearingChildren();
			gameSpace.clearAnimation();
			gameSpace.removeViews(1, 6);
		}
		
		gameSpace.addView(particle);
		
		smokeSet = new AnimationSet(true);
		smokeSpin = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		smokeSpin.setInterpolator(new AccelerateDecelerateInterpolator());
		smokeSpin.setDuration(spinDuration);
		smokeSpin.setRepeatMode(Animation.RESTART);
		// The repeat count is spinTotalDuration / spinDuration: 500 / 250 = 2 extra turns
		// normally, 2000 / 1000 = 2 in slow mode.
		smokeSpin.setRepeatCount((int)(spinTotalDuration / smokeSpin.getDuration()));
		smokeSet.addAnimation(smokeSpin);

				
		// The end point is parent-relative: x from 0.1 - r/2 with r in [0, 1), i.e. 0.1 down to
		// -0.4 of the parent width, and y from 1 to 2 parent heights down.
		smokeDrift = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, .1f + rnd.nextFloat() / -2, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f + rnd.nextFloat());
		smokeDrift.setDuration(driftDuration);
		smokeSet.addAnimation(smokeDrift);

		smokeSet.setFillAfter(true);
		particle.startAnimation(smokeSet);

		if (smokeEnabled) {
					
			particle = new ImageView(this);


			bulletParams = new RelativeLayout.LayoutParams(smokeWidth,
					smokeHeight);		


			bulletParams.leftMargin = smokeLeftMargin; 
			bulletParams.topMargin = smokeTopMargin;
			particle.setLayoutParams(bulletParams);

			
			particle.setImageResource(R.drawable.drim2);
			
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// angle is 50 to 219, so the rotation lands between -70 and 99 degrees;
				// setRotation needs API 11.
				int angle = (rnd.nextInt(170) + 50);
				particle.setRotation(angle - 120);
			}
			
			Animation boomAlpha = new AlphaAnimation(1.0f, 0.0f);
			gameSpace.addView(particle);
			
			// The scale starts at half of smokeScaleStart and grows to smokeScaleMax horizontally
			// and smokeEndScaleY vertically, pivoting on the view's center.
			float middle = smokeScaleStart / 2;
			
			Animation smokeScale = new ScaleAnimation(middle, smokeScaleMax, middle, smokeEndScaleY, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF, .5f);
			// Normally 900 + 1000 plus up to 3299, i.e. 1900 to 5199 ms.
			smokeScale.setDuration(animDuration + 1000 + rnd.nextInt(3300));
			AnimationSet anim2 = new AnimationSet(true);

			anim2.setInterpolator(new AccelerateInterpolator());

			TranslateAnimation boomSlide = new TranslateAnimation(0.0f, 0.0f,
					0.0f, smokeDriftY * 3);
			boomSlide.setDuration(animDuration / 2);
			boomAlpha.setDuration(animDuration / 3);
			anim2.setFillAfter(true);

			// A duration set on an AnimationSet is pushed to all its children, so they run for
			// animDuration - animDuration/2: 450 ms normally, 1800 ms in slow mode.
			anim2.setDuration(animDuration - animDuration / 2);
			anim2.addAnimation(smokeScale);
			anim2.addAnimation(boomAlpha);
			anim2.addAnimation(boomSlide);

			particle.startAnimation(anim2);		
		}
	}

	private void fire() {

		if (smokeEnabled) {
		
		// Wraps to 0 once the index reaches the array length of 4.
		smokeFrameIndex++;
		if (smokeFrameIndex >= smokeFrameIds.length) {	
			smokeFrameIndex = 0;
		}
		
		int frameId = smokeFrameIds[smokeFrameIndex];
		
		ImageView smokePuff = new ImageView(this);
		RelativeLayout.LayoutParams bulletParams = new RelativeLayout.LayoutParams(puffWidth,
				puffHeight);
		
		
		bulletParams.topMargin = puffTopMargin;
		bulletParams.leftMargin = puffLeftMargin;
		smokePuff.setLayoutParams(bulletParams);
        Random rnd = new Random();
                
        if (android.os.Build.VERSION.SDK_INT >= 11) {
        
        	// The second setRotation replaces the first: r from 0 to 359 gives a final angle of
        	// 180 - r, from -179 to 180 degrees.
        	int rot1 = rnd.nextInt(5);
        	
			smokePuff.setRotation(rot1 - 1);

			rot1 = rnd.nextInt(360);
			smokePuff.setRotation(-(rot1 - 180));
        }
		
        RelativeLayout gameSpace2 = (RelativeLayout)findViewById(R.id.gameSpace2);
       
        smokePuff.setImageResource(frameId);        
        
		gameSpace2.addView(smokePuff);

		
		Animation smokeAlpha = new AlphaAnimation(1.0f, 0.0f);
		
		// The puff drifts right by half of smokeDriftX and up by smokeDriftY.
		TranslateAnimation drift = new TranslateAnimation(0,this.smokeDriftX/2,0,-this.smokeDriftY);
		
		drift.setDuration(animDuration + rnd.nextInt(2700));
		
		ScaleAnimation smokeScale = new ScaleAnimation(0.5f, this.flashScaleEnd, 0.5f, this.flashScaleEnd, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		smokeScale.setDuration(animDuration);
		
		AnimationSet anim2 = new AnimationSet(true);
		anim2.setInterpolator(new AccelerateDecelerateInterpolator());
		smokeAlpha.setDuration(animDuration/8);
		
		anim2.addAnimation(smokeAlpha);
		
		anim2.setFillAfter(true);
		anim2.addAnimation(smokeScale);

		
		// This duration is pushed to every child, including drift with its random length and
		// smokeAlpha with animDuration/8.
		anim2.setDuration(animDuration);
		anim2.addAnimation(drift);
		anim2.setFillAfter(true);
		smokePuff.startAnimation(anim2);			
		{
					
		// Caps gameSpace2 at 15 children by removing twelve from index 2, keeping the first two
		// and the newest.
		if (gameSpace2.getChildCount() >= 15) {
			gameSpace2.clearDisappearingChildren();
			gameSpace2.clearAnimation();
			gameSpace2.removeViews(2, 12);
			}
		}
		}
		
		Random rnd = new Random();
		// flashScale lies in [4, 7), so the flash is scaled 1 to 1.75 wide and about 1.33 to 2.33
		// tall.
		float flashScale = 4.0f + rnd.nextFloat() * 3.0f;
		if (android.os.Build.VERSION.SDK_INT >= 11) {
		muzzleFlash.setScaleX(flashScale /4);
		muzzleFlash.setScaleY(flashScale /3);
		}
		
		muzzleFlash.setVisibility(View.VISIBLE);
		
		muzzleFlash.postDelayed(new Shot1HideViewRunnable(this), 20);
		
		// The duration is set on each shot so a change made by applyDifficulty takes effect
		// without rebuilding the animation.
		recoilAnimation.setDuration(recoilDuration);
		recoilLayout.startAnimation(recoilAnimation);
		
		if (android.os.Build.VERSION.SDK_INT <= 15) {	
		spawnSmoke();
		}
		
		// Normally 50 - 50/3 = 50 - 16 = 34 ms; in slow mode 200 - 66 = 134 ms.
		int slideTime = recoilDurationMs - recoilDurationMs/3;
		
		flashSlideAnimation.setFillAfter(true);
		flashSlideAnimation.setDuration(slideTime);
		muzzleView.startAnimation(flashSlideAnimation);
		flashSlideAnimation.setAnimationListener(new Shot1RepeatStartListener(this, slideTime));
		
		// Plays the shot at full left and right volume, priority 0, no loop, normal rate.
		fireSoundPool.play(fireSoundId, 1, 1, 0, 0, 1);

		if (vibrateEnabled) {
				vibrator.vibrate(vibrateMs);
				}
	}

	
	//#######ANIMATION BLOCK###########
	private void initAnimations() {		
		// Both tilts pivot at the gun's top center and last 40 ms; fillAfter holds the tilt until
		// the other animation replaces it.
		releaseAnimation = new RotateAnimation(0, -10, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		pressAnimation = new RotateAnimation(0, 20,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		releaseAnimation.setDuration(40);
		releaseAnimation.setFillAfter(true);
		pressAnimation.setDuration(40);
		pressAnimation.setFillAfter(true);
		// recoil eases the layout from recoilDistance left back to rest, flashSlideAnimation moves
		// the muzzle out by slideDistance, and slideAnimation, used by playReturn, brings it back.
		recoilAnimation = new TranslateAnimation(-this.recoilDistance, 0.0f, 0.0f, 0.0f);
		
		flashSlideAnimation = new TranslateAnimation(0.0f, -this.slideDistance, 0.0f, 0.0f);		
		slideAnimation = new TranslateAnimation(-this.slideDistance, 0.0f, 0.0f, 0.0f);

		// kick moves baseSize/5 right and 2 * baseSize down over slideDuration, and
		// returnAnimation reverses that path exactly.
		kickAnimation = new TranslateAnimation(0.0f, baseSize / 5, 0.0f, 2*baseSize);
		returnAnimation = new TranslateAnimation(baseSize/5, 0.0f, 2 * baseSize, 0.0f);

		kickAnimation.setDuration(slideDuration);
		kickAnimation.setAnimationListener(new Shot1SoundStartListener(this));
		kickAnimation.setFillAfter(true);
		returnAnimation.setDuration(slideDuration);
		returnAnimation.setFillAfter(true);
		returnAnimation.setAnimationListener(new Shot1EndAnimationListener(this));
		
	}

	// Slides the given view back into place over the given duration
	void playReturn(View view, int duration) {
		// Every caller shares this one animation, so each call resets its duration for any view it
		// is running on and replaces its listener with a new one.
		slideAnimation.setDuration(duration);
		slideAnimation.setFillAfter(true);
		view.startAnimation(slideAnimation);
		slideAnimation.setAnimationListener(new Shot1NoopAnimationListener(this));
	}

	void applyBackground() {
		backgroundLayout.setBackgroundDrawable(appContext.getResources().getDrawable(backgroundResId));
	}

	
	/**
	 * start is the bullet count: gameSection = start / magazineSize rows, and when the last row is
	 * reached with a nonzero remainder it holds only that remainder. With start 12 and
	 * magazineSize 5, rows hold 5 and then 2. startInLine is set to 1000 in both branches, so ids
	 * begin at 1000 whatever the caller passes.
	 */
	public final void layoutBullets(int start, int startInLine) {
		int gameSection = start / magazineSize;
		int mod = start % magazineSize;
		float scaleBullet1 = measureView.getMeasuredWidth();
		float scaleBullet2 = backgroundLayout.getMeasuredWidth();
		reloadIndicator.setVisibility(View.INVISIBLE);
		float scaleBullet3 = measureView.getMeasuredHeight();
		int aboveId;
		
		
		// Backgrounds 1200 px or wider get smaller width and height factors for each bullet.
		if (scaleBullet2 >= 1200) {
			bulletWidth = (int) (scaleBullet1 * 0.01310364f);
			bulletHeight = (int) (scaleBullet3 * 0.1100819f);	
			startInLine = 1000;
			aboveId = R.id.measureView;
		} else {
		
		bulletWidth = (int) (scaleBullet1 * 0.02010364f);
		bulletHeight = (int) (scaleBullet3 * 0.1800819f);
		
		startInLine = 1000;
		aboveId = R.id.measureView;
		}
		
		while (gameSection > 0) {
			int gameSection2;
			if (((gameSection == 1) & (mod != 0))) {
				gameSection2 = Math.min(magazineSize, mod);
			} else {
				gameSection2 = magazineSize;
			}
						
			for(int i = 0; i < gameSection2; ++i) {	
				bulletView = new ImageView(this);
				bulletView.setId(startInLine++);					
				bulletView.setImageBitmap(bulletBitmap);	
				
				RelativeLayout.LayoutParams bulletParams = new RelativeLayout.LayoutParams(bulletWidth,
						bulletHeight);
				bulletView.setAdjustViewBounds(true);
				// The first bullet of a row sits at the parent's left edge, and each later one
				// sits right of the id just before it.
				if (i == 0) {
					bulletParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				} else {
					bulletParams.addRule(RelativeLayout.RIGHT_OF, bulletView.getId() - 1);
				}		
				bulletParams.addRule(RelativeLayout.BELOW, aboveId);
				bulletView.setLayoutParams(bulletParams);			
				gameArea.addView(bulletView);
			}
			gameSection--;
			
			// The next row goes below this row's last id; the first row goes below measureView.
			aboveId = startInLine - 1;
		}		
	}

	private ImageView bulletView;

	int backgroundResId = R.drawable.ak47_landscape;
	
	/**
	 * Only fireButton is handled, and every path returns false so the button's own touch handling
	 * also runs.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
			case R.id.fireButton:
			if (!fireButton.isClickable()) {
				return false;
			}
		
			if (fireButton.isClickable()) {
			
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
		
			// An empty magazine only plays the click sound; the gun still tilts below.
			if (ammo == 0) { 
					clickSoundPool.play(emptySoundId, 1, 1, 0, 0, 1);
			}
			
			else {
				
	
			if (gameArea.getChildCount() >= 0) {
						
				// Shots are only taken while the reload overlay is hidden.
				if (reloadIndicator.getVisibility() == View.INVISIBLE)
					{				
						// Sets magazineCount to -1 once during the second magazine with two or fewer
						// rounds left.
						if ((magazineCount == 2) && (ammo <= 2)) {
							magazineCount = -1;			
						}
							
					// In ammo mode no bullet is shaken and ammo is not decremented here.
					if (ammoMode) {				
						fire();
					} else {
						
					
			
						if (ammo > 0) {
							if (ammo > 0) {
						shakeAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 150.0f);			
						shakeAnimation.setDuration(100);
						shakeAnimation.setFillAfter(true);
					
						// Maps the remaining count to the rightmost bullet still shown: ammo 5
						// gives id 1004, and ammo 1 gives 1000.
						int id = this.ammo + 1000 - 1;
						ImageView bullet = (ImageView) findViewById(id);
					
						
							if (id >= 1000)
								bullet.startAnimation(shakeAnimation);
							}
						
								fire();					
							}
						
						// Decremented after firing, so the shot taken at 1 leaves 0 and the check
						// below shows the overlay.
						ammo--;
					}
				}		
											
				if (ammo == 0)
				{
					// The overlay now takes taps to reload and blocks further shots.
					reloadIndicator.setVisibility(View.VISIBLE);
				}
			} 
		
		}
		// The press tilt runs on every ACTION_DOWN that gets this far, empty magazine included.
		gunView.startAnimation(pressAnimation);
		
		break;	
				case MotionEvent.ACTION_UP:
					gunView.startAnimation(releaseAnimation);
					view.performClick();
					break;
			}
			return false;
		}
			break;
			
			default:
			break;
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {		

		switch (view.getId()) {
			// The overlay reloads only while visible, i.e. once ammo has reached zero;
			// reloadButton reloads without that check.
			case R.id.reloadOver:
				if (reloadIndicator.getVisibility() == View.VISIBLE)
					{
						reload();
					}
			break;

			case R.id.reloadButton:
					reload();			
			break;
			
			case R.id.backShotButton:
				super.onBackPressed();
			break;
			
			case R.id.optionsButton:
					optionsDialog = new SettingsDialog(this, R.style.DialogTheme);
					optionsDialog.show();
					
					// Registered after show, so the listener is in place before the user can
					// dismiss the dialog.
					optionsDialog.setOnDismissListener(new Shot1SettingsDismissListener(this));
			break;
		}
	}
	
	/**
	 * Runs on each focus change, gained or lost, and recomputes every size from measureView's
	 * measured size. With a 1280 px width, slideDistance is (int)(1280 * 0.0604292) = 77 and
	 * bulletWidth 21.
	 */
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		layoutWidth = backgroundLayout.getWidth();
		layoutHeight = backgroundLayout.getHeight();
		
		
		float scaleBullet1 = measureView.getMeasuredWidth();
		float scaleBullet2 = measureView.getMeasuredHeight();
		
		slideDistance = (int)(scaleBullet1 * 0.0604292f);
		bulletWidth = (int) (scaleBullet1 * 0.01710364f);
		bulletHeight = (int) (scaleBullet2 * 0.0600819f);
		baseSize = (int) (scaleBullet2 * 0.0924292f);
		
		// Widths above 481 px take the first branch, narrower ones the second.
		if (layoutWidth > 481) {
			// Each scale and distance here is cut to a whole number before being stored, e.g. 1280
			// * 0.00710994 = 9.1 gives smokeScaleMax 9.
			recoilDistance = (int)(scaleBullet1 * 0.0124292f);
			smokeScaleMax = (int)(scaleBullet1 * 0.0071099400f);
			smokeEndScaleY = (int)(scaleBullet2 * 0.00811241f);
			flashScaleEnd = (int)(scaleBullet1 * 0.0028292f);

			smokeDriftX = (scaleBullet1 * 0.07210994f); 
			smokeDriftY = (scaleBullet2 * 0.07210994f); 
			smokeScaleStart = (scaleBullet1 * 0.00090994f); 
		}
			
		if (layoutWidth <= 481) {
			recoilDistance = (int)(scaleBullet1 * 0.0174292f);
			smokeScaleMax = (int)(scaleBullet1 * 0.0221099400f);
			smokeEndScaleY = (int)(scaleBullet2 * 0.02611241f);
			flashScaleEnd = (int)(scaleBullet1 * 0.0120292f); 
			
			smokeDriftX = (scaleBullet1 * 0.22210994f); 
			smokeDriftY = (scaleBullet2 * 0.06210994f); 
			smokeScaleStart = (scaleBullet1 * 0.00470994f); 
		
			}
		
		smokeWidth = (int)(scaleBullet1 * 0.058603365f); 
		smokeHeight = (int)(scaleBullet2 * 0.0328695f); 
		
		smokeLeftMargin = (int)(scaleBullet1 * 0.4100292f);	
		// Top margins center measureView's height on the screen and then step down by a fraction
		// of it: screenHeight 720 and height 600 give 60 + 228.2 - 1, stored as 287.
		smokeTopMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.3803653f - 1);
		
		RelativeLayout.LayoutParams gunParams = new RelativeLayout.LayoutParams((int)(scaleBullet1 * 0.02003364f),
				(int) (scaleBullet2 * 0.0501695f));	
		
		gunParams.leftMargin = (int)(scaleBullet1 * 0.328292f);
		gunParams.topMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.4600627f - 1);
		
		
		
		gunView.setLayoutParams(gunParams);
		
		RelativeLayout.LayoutParams muzzleParams = new RelativeLayout.LayoutParams((int)(scaleBullet1 * 0.10603364f),
				(int) (scaleBullet2 * 0.0458695f));
		
		muzzleParams.leftMargin = (int)(scaleBullet1 * 0.3700292f);
		muzzleParams.topMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.3623653f - 1); 
		
		muzzleView.setLayoutParams(muzzleParams);
		
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams((int)(scaleBullet1 * 0.13603364f),
				(int) (scaleBullet2 * 0.0378695f));
		
		
		labelParams.leftMargin = (int)(scaleBullet1 * 0.3400292f);
		labelParams.topMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.3743653f - 1);
		labelView.setLayoutParams(labelParams);
		
		RelativeLayout.LayoutParams fireParams = new RelativeLayout.LayoutParams((int)(scaleBullet1 * 0.14303364f),
				(int) (scaleBullet2 * 0.1771695f));
		
		fireParams.leftMargin = (int)(scaleBullet1* 0.2683087f); 
		fireParams.topMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.4232201f - 1);
		
		fireButton.setLayoutParams(fireParams);	
		
			
	
		
		// Rebuilt only after the distances above are set, since the translate animations copy them
		// when constructed.
		initAnimations();		
		
		// The footer takes a ninth of the layout height and the middle band a seventh, directly
		// above it: 720 px gives 80 and 102.
		RelativeLayout.LayoutParams footerLayout2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int)layoutHeight / 9);
			footerLayout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			footerLayout.setLayoutParams(footerLayout2);
			
			RelativeLayout.LayoutParams middleLayout1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int)layoutHeight / 7);
			
			middleLayout1.addRule(RelativeLayout.ABOVE, R.id.footer);		
			
			
			middleLayout.setLayoutParams(middleLayout1);
			
			RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(
					(int)(layoutWidth * .2026036f), (int)(layoutHeight * 0.15236364f));
			
			optionsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	
			optionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			optionsButton.setLayoutParams(optionsParams);
			
			RelativeLayout.LayoutParams reloadParams = new RelativeLayout.LayoutParams(
					(int)(layoutWidth * .2926037f), (int)(layoutHeight * 0.14117f));
			
			reloadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			reloadIndicator.setLayoutParams(reloadParams);
								
			// fire() reads the puff fields for each new puff; the flash values are applied to
			// muzzleFlash here.
			puffWidth = (int) (scaleBullet1 * 0.11410364f);
			puffHeight = (int) (scaleBullet2 * 0.2200819f);
				
			puffLeftMargin = (int)(scaleBullet1 * 0.8077082f);
			puffTopMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.2600027f - 1);
			
			flashWidth = (int)(scaleBullet1 * 0.07410364f);
			
			
			flashHeight = (int) (scaleBullet2 * 0.1700819f);
			
			flashLeftMargin = (int)(scaleBullet1 * 0.8777082f);
			flashTopMargin = (int)((screenHeight - scaleBullet2) / 2.0f + scaleBullet2  * 0.3000027f - 1);
			
			RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(flashWidth,
					flashHeight);
			flashParams.topMargin = flashTopMargin;
			flashParams.leftMargin = flashLeftMargin;
			muzzleFlash.setLayoutParams(flashParams);
			
			
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
					(int)(layoutWidth * .1826036f), (int)(layoutHeight * 0.18236364f));
			
			backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButton.setLayoutParams(backParams);
	}
	
	
}
