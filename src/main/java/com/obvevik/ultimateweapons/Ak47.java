/*
 * Runs an interactive assault-rifle screen: touching the trigger fires shots that play a sound,
 * optionally vibrate, swing the gun in recoil, flash the muzzle, spawn fading particle images and
 * slide one magazine icon away, until the count reaches zero and the HUD image appears. onCreate
 * wires up the views, sound pools, ads and preferences. onWindowFocusChanged later sizes and
 * places every overlay from the gun image's measured size and rebuilds the animations with those
 * distances. In onTouch, fire mode 1, 2 or 3 decides whether a press schedules the repeating task,
 * fires once, or starts a delayed loop. tryFire holds the ammo and ad rules, while spawnShell and
 * spawnSmoke draw the effects, all tied together by shared fields such as ammoCount, modeIndex,
 * pressHandler and the speed values.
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
 * Acts as both click and touch listener for its own views: onTouch handles only the trigger, and
 * onClick handles everything else.
 */
public class Ak47 extends Activity implements View.OnClickListener, View.OnTouchListener {
	ImageView gunView;
	private ImageView shellView;
	private ImageView leverView;
	ImageView reloadButton;
	ImageView indicatorView;
	ImageView titleView;
	private ImageView modeIcon;
	ImageView hudView;
	ImageView flashView;
	private ImageButton backButton;
	private ImageButton infoButton;
	private RotateAnimation leverUpRotate;
	private RotateAnimation leverDownRotate;
	/**
	 * Non-null from an accepted ACTION_DOWN until the matching UP or CANCEL, and it carries the
	 * delayed auto-fire posts.
	 */
	Handler pressHandler;
	/**
	 * Icons per magazine row in layoutBullets; with 30 per row and the default 30 rounds, the
	 * icons fit in one row.
	 */
	int bulletsPerRow=30;
	private int bulletWidth;
	private int bulletHeight;
	int bitmapRes=R.drawable.bbbullet;
	private Bitmap bulletBitmap;
	private ImageView bulletView;
	/**
	 * Set in onWindowFocusChanged to about 9.2% of the gun height; the reload slide moves a fifth
	 * of it sideways and twice it downward.
	 */
	private float bulletDrop;
	private float recoilDistance;
	/**
	 * Base particle lifetime in ms; applySpeedSettings sets it to 900, or 3600 in slow mode.
	 */
	private long animDuration=900;
	private int vibrateMs=50;
	private TranslateAnimation slideOut;
	private int reloadDuration=350;
	private int smokeSpinDuration=250;
	private int smokeRepeatTime=500;
	private int smokeDriftDuration=500;
	boolean paused;
	private int lightWidth;
	private int lightHeight;
	private int lightLeft;
	private int lightTop;
	private int shellWidth;
	private int shellHeight;
	private int shellLeft;
	private int shellTop;
	private float smokeScale;
	private float flashScale;
	private float flashScaleY;
	private float shellScale;
	private float shellDriftX;
	private float shellDriftY;
	private int smokeWidth;
	private int smokeHeight;
	private int smokeLeft;
	private int smokeTop;
	private RotateAnimation smokeSpin;
	private TranslateAnimation smokeDrift;
	private AnimationSet smokeSet;
	Context appContext;
	/**
	 * Wait in ms before mode 1's first auto shot and before mode 3's loop start: 85 normally, 340
	 * in slow mode. It also sets the shell slide and indicator press durations.
	 */
	int fireDelay=85;
	/**
	 * Rounds left. tryFire decrements it and shows the HUD at zero, and it also selects the icon
	 * to slide, whose id is ammoCount-1+idOffset.
	 */
	int ammoCount=30;
	private TranslateAnimation leftShift;
	private TranslateAnimation rightShift;
	private RotateAnimation leftRotate;
	private RotateAnimation rightRotate;
	private AnimationSet leftSwing;
	AnimationSet rightSwing;
	private SoundPool fireSoundPool;
	private SoundPool clickSoundPool;
	SoundPool reloadSoundPool;
	SoundPool emptySounds;
	private SoundPool ambientSounds;
	private Vibrator vibrator;
	boolean soundEnabled;
	TranslateAnimation slideBack;
	private TranslateAnimation pressAnimation;
	/**
	 * Only state 2 lets tryFire show the interstitial and startReload request a new one; it starts
	 * at 1, and tryFire sets it to -1.
	 */
	int adState=1;
	Runnable repeatFireRunnable;
	Button fireTrigger;
	private RelativeLayout adContainer;
	int emptyStreamId;
	private float layoutWidth;
	private float layoutHeight;
	private int screenHeight;
	boolean enabled;
	boolean smokeEnabled;
	boolean slowMode;
	boolean ammoMode;
	boolean vibrateEnabled;
	boolean shakeEnabled;
	boolean unlimitedEnabled;
	boolean active;
	/**
	 * onCreate sets this true, so spawnShell plays leftSwing; with false it would play rightSwing.
	 */
	boolean mirrored;
	int shellIdBase=1000;
	int backgroundRes=R.drawable.back;
	int shellIdLimit=1030;
	/**
	 * Matches the first id layoutBullets hands out (1000), so tryFire can find the icon for the
	 * round being fired.
	 */
	int idOffset=1000;
	private int slideDuration=500;
	/**
	 * Fire mode, cycled 1, 2, 3 and back to 1 by the mode button; onTouch reads it on each press.
	 */
	int modeIndex=1;
	private RelativeLayout bottomBar;
	private SettingsDialog infoDialog;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Advanced before each use, so the first smoke frame shown is index 1.
	 */
	private int frameIndex = 0;

	/**
	 * Cycled in order by spawnShell for its smoke frames, wrapping back to the start after the
	 * last one.
	 */
	private static final int[] frameIds = new int[] {
		R.drawable.shellframe1,
		R.drawable.shellframe2,
		R.drawable.shellframe3,
		R.drawable.shellframe4
	};
	private RelativeLayout recoilLayout;
	SharedPreferences prefs;
	private int bulletDrawable=R.drawable.misbullet;
	private int fireSoundId=1;
	private int clickSoundId=1;
	int reloadSoundId=1;
	int emptySoundId=1;
    RelativeLayout gunLayout;
	int reloadStreamId;
	RelativeLayout effectsLayer;

	@Override
	public void onClick(View v) {

		// Dispatches by view id; the trigger's own click reaches the default branch and does
		// nothing here.
		switch (v.getId()){
		case (R.id.infoButton):
			infoDialog = new SettingsDialog(this, R.style.dialog);
			infoDialog.show();
			// The dismiss listener is attached after show() and runs when the settings dialog
			// closes.
			infoDialog.setOnDismissListener(new Ak47PrefsDismissListener(this));
			break;
		case (R.id.backButton):
			// Calls the superclass back handling directly, so the activity finishes as if Back
			// were pressed.
			super.onBackPressed();
			break;
		case (R.id.modeButton):
			// Each press advances one mode and swaps the icon to match: 1 to 2, 2 to 3, 3 back to
			// 1.
			switch (modeIndex) {
			case (1):
				modeIndex=2;
				modeIcon.setImageResource(R.drawable.wfmode2fixed);
				break;
			case (2):
				modeIndex=3;
				modeIcon.setImageResource(R.drawable.wfmode3fixed);
				break;
			case (3):
				modeIcon.setImageResource(R.drawable.wfmode1fixed);
				modeIndex=1;
				break;
			}
			break;
		case (R.id.reloadButton):
			startReload();
			break;
		case (R.id.hud):
			// tryFire makes the HUD visible only when the magazine empties, so a tap on it acts as
			// a reload.
			if (hudView.getVisibility()==View.VISIBLE){
				startReload();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ak47main);

		appContext= getApplicationContext();

		adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		// The banner is built in code and placed into the layout's ad container, with the emulator
		// marked as a test device.
		adView=new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		AdRequest adRequest=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		adContainer.addView(adView);

		// The interstitial is requested now and shown later by tryFire when few rounds remain.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadAd();

		backButton=(ImageButton)findViewById(R.id.backButton); 
		backButton.setOnClickListener(this);
		titleView=(ImageView)findViewById(R.id.titleView);

		// Each pool is given a single sound.
		fireSoundPool=new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		clickSoundPool=new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		reloadSoundPool=new SoundPool(2,AudioManager.STREAM_MUSIC,0);
		// The empty-click and ambient pools allow one stream each, while the fire, click and
		// reload pools allow two, so two of those sounds can overlap.
		emptySounds = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		ambientSounds = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		mirrored=true;
		indicatorView=(ImageView)findViewById(R.id.indicator);
		// load returns the id later passed to play(). Loading is asynchronous, so a play made
		// before it finishes may be silent.
		fireSoundId= fireSoundPool.load(this,R.raw.winc,1);
		clickSoundId= clickSoundPool.load(this,R.raw.empty,1);    	
		reloadSoundId= reloadSoundPool.load(this,R.raw.reload3,1);
		emptySoundId= emptySounds.load(this,R.raw.ooe,1);
		ambientSounds.load(this,R.raw.ambient3,1);
		modeIcon=(ImageView)findViewById(R.id.modeButton);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		getSystemService(AUDIO_SERVICE);
		// The hardware volume keys then adjust the music stream that every pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		effectsLayer=(RelativeLayout)findViewById(R.id.particlelayer);
		reloadButton=(ImageView)findViewById(R.id.reloadButton);
		gunView=(ImageView)findViewById(R.id.gun);
		leverView=(ImageView)findViewById(R.id.lever);
		fireTrigger=(Button)findViewById(R.id.bullet2);
		// Decoded once and shared by every bullet icon that layoutBullets creates; onDestroy
		// recycles it.
		bulletBitmap= BitmapFactory.decodeResource(appContext.getResources(), bitmapRes);
		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");

		hudView=(ImageView)findViewById(R.id.hud);
		flashView=(ImageView)findViewById(R.id.flash);
		recoilLayout=(RelativeLayout)findViewById(R.id.recoillayout);
		adContainer=(RelativeLayout)findViewById(R.id.adContainer);
		gunLayout=(RelativeLayout)findViewById(R.id.gunlayout);
		bottomBar=(RelativeLayout)findViewById(R.id.bottomrel);
		prefs=PreferenceManager.getDefaultSharedPreferences(appContext);
		infoButton=(ImageButton)findViewById(R.id.infoButton);
		// The saved background resource id falls back to the default backdrop; backgroundRes keeps
		// it for applyBackground.
		int back=prefs.getInt("BackInt", R.drawable.back);
		backgroundRes=back;
		gunLayout.setBackgroundDrawable(appContext.getResources().getDrawable(back));
		infoButton.setOnClickListener(this);
		// The trigger gets both listeners; onTouch's performClick on release reaches onClick.
		fireTrigger.setOnTouchListener(this);
		fireTrigger.setOnClickListener(this);
		modeIcon.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		hudView.setOnClickListener(this);
		// Preferences are read once here; slowMode feeds applySpeedSettings just below.
		slowMode=prefs.getBoolean("slow", false);
		ammoMode=prefs.getBoolean("ammo", false);
		vibrateEnabled=prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeEnabled=prefs.getBoolean("smokebool", true);
		// Built now with zero distances because the views are not measured yet;
		// onWindowFocusChanged builds them again.
		initAnimations();
		// The auto-fire task that mode 1 posts on pressHandler.
		repeatFireRunnable=new RepeatingTask(this);
		applySpeedSettings();
		// The trigger starts unclickable, so onTouch ignores it until setClickable(true) is called
		// on it.
		fireTrigger.setClickable(false);


		// The gun artwork is swapped in, and the bullets laid out, half a second after creation.
		gunView.postDelayed(new ResetRunnable(), 500);
		// Both posts share the same 500 ms delay, so they run on the main thread in posting order.
		gunView.postDelayed(new Ak47ResetRunnable(this), 500);
	}

	/**
	 * Requests a fresh interstitial, both at startup and from startReload while adState is 2.
	 */
	private void loadAd() {
		AdRequest adRequest=new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds every reusable animation from the current slideDistance, recoilDistance and
	 * bulletDrop, so it must run again once those are measured. A rebuild replaces the objects and
	 * re-attaches the slide listeners.
	 */
	private void initAnimations() {
		// The indicator moves left by slideDistance, and slideBack brings it back; a 1000 px gun
		// gives 92 px.
		pressAnimation=new TranslateAnimation(0,0-slideDistance,0,0);
		slideBack=new TranslateAnimation(0-slideDistance,0,0,0);

		leftShift=new TranslateAnimation(0,-recoilDistance,0,0);
		rightShift=new TranslateAnimation(0-recoilDistance,0,0,0);
		// Recoil tilts by a twentieth of recoilDistance in degrees, so 12 px gives 0.6 degrees.
		// The pivot sits half a pixel in from the left edge at mid height.
		leftRotate=new RotateAnimation(0,-recoilDistance/20,RotateAnimation.ABSOLUTE,.5f,RotateAnimation.RELATIVE_TO_SELF,.5f);
		rightRotate=new RotateAnimation(0-recoilDistance/20,0,RotateAnimation.ABSOLUTE,.5f,RotateAnimation.RELATIVE_TO_SELF,.5f);

		leftSwing=new AnimationSet(true);
		leftSwing.addAnimation(leftShift);
		leftSwing.addAnimation(leftRotate);
		leftSwing.setFillAfter(false);
		// fillBefore holds the start frame, and with fillAfter off the layout snaps back when the
		// swing ends.
		leftSwing.setFillBefore(true);

		rightSwing=new AnimationSet(true);
		rightSwing.addAnimation(rightShift);
		rightSwing.addAnimation(rightRotate);
		rightSwing.setFillAfter(false);
		rightSwing.setFillBefore(true);
		// Overshoot tension grows with recoil: a 12 px recoil gives a tension of 4.
		rightSwing.setInterpolator(new OvershootInterpolator(recoilDistance/3f));  

		// With a 600 px tall gun, bulletDrop is 55, so the reload image slides 11 px right and 110
		// px down; reloadSlide reverses that path.
		slideOut=new TranslateAnimation(0,bulletDrop/5f,0,bulletDrop*2);
		reloadSlide=new TranslateAnimation(bulletDrop/5f,0,bulletDrop*2,0);
		slideOut.setDuration(slideDuration);
		slideOut.setAnimationListener(new Ak47SlideOutListener(this));
		slideOut.setFillAfter(true);
		reloadSlide.setDuration(slideDuration);
		reloadSlide.setFillAfter(true);
		reloadSlide.setAnimationListener(new Ak47ReloadAnimListener(this));

		// The lever pivots at its top centre, rising 30 degrees on press and dropping back on
		// release, each in 40 ms; fillAfter holds the pose in between.
		leverDownRotate=new RotateAnimation(30,0,RotateAnimation.RELATIVE_TO_SELF,.5f,RotateAnimation.RELATIVE_TO_SELF,0f);
		leverDownRotate.setDuration(40);
		leverDownRotate.setFillAfter(true);
		leverUpRotate=new RotateAnimation(0,30,RotateAnimation.RELATIVE_TO_SELF,.5f,RotateAnimation.RELATIVE_TO_SELF,0f);
		leverUpRotate.setDuration(40);
		leverUpRotate.setFillAfter(true);
	}

	/**
	 * Set in onWindowFocusChanged to about 9.2% of the gun width, and used by pressAnimation and
	 * slideBack.
	 */
	private float slideDistance;

	@Override
	protected void onDestroy() {
		// The banner is destroyed first, and the bitmap and sound pools are freed after
		// super.onDestroy; none of them may be used afterwards.
		adView.destroy();
		super.onDestroy();

		// decodeResource can return null, hence the check before recycling.
		if (bulletBitmap!=null) {
			bulletBitmap.recycle();}
		fireSoundPool.release();
		clickSoundPool.release();
		reloadSoundPool.release();
		emptySounds.release();
		ambientSounds.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// autoPause stops the active streams of each pool, and onResume's autoResume restarts
		// them.
		fireSoundPool.autoPause();
		clickSoundPool.autoPause();
		reloadSoundPool.autoPause();
		emptySounds.autoPause();
		ambientSounds.autoPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fireSoundPool.autoResume();
		clickSoundPool.autoResume();
		reloadSoundPool.autoResume();
		emptySounds.autoResume();
		ambientSounds.autoResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()){

		case (R.id.bullet2):

			// Presses count only while the trigger is clickable; mode 3 turns this off during its
			// start delay.
			if (fireTrigger.isClickable()){

				switch (event.getAction()){

				// The handler doubles as a "press in progress" flag. An UP or CANCEL without a
				// matching DOWN is swallowed, and clearing it stops the auto-fire loop.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (pressHandler == null){
						return true;
					}
					pressHandler.removeCallbacks(repeatFireRunnable);
					pressHandler = null;
					// The lever drops on release except in mode 3 with rounds left; in mode 3 with
					// an empty magazine it drops too.
					if (modeIndex != 3){
						animateLeverDown();
					}
					if ((modeIndex == 3) && (ammoCount == 0)){
						animateLeverDown();
					}

					// performClick runs the trigger's click listener, which is this activity's
					// onClick.
					v.performClick();
					break;

				case MotionEvent.ACTION_DOWN:
					if(pressHandler != null){
						return true;
					}
					pressHandler = new Handler();
					// The empty click goes by the magazine before this press fires.
					if (ammoCount == 0){
						clickSoundPool.play(clickSoundId, 1, 1, 0, 0, 1);
					}
					// Mode 1 waits fireDelay before the repeating task starts, so a release within
					// 85 ms (or 340 in slow mode) fires nothing. Mode 2 fires exactly one shot per
					// press.
					switch (modeIndex){
					case 1:
						pressHandler.postDelayed(repeatFireRunnable, fireDelay);
						break;

					case 2:
						tryFire();
						break;

					case 3:
						// With no ammo, mode 3 falls out of the switch without breaking; the empty
						// click above has already played.
						if (ammoCount > 0){
							// With the trigger unclickable, onTouch ignores the release that comes
							// during the delay.
							fireTrigger.setClickable(false);
							fireTrigger.postDelayed(new Ak47LoopStartRunnable(this), fireDelay);
							break;
						}
					}
					// Every accepted press raises the lever, including mode 3 with an empty
					// magazine.
					leverView.startAnimation(leverUpRotate);
					break;
				}
			}
			break;

		default:

			return false;
		}
		// Returning false lets the Button's own touch handling run as well; only a repeated DOWN
		// or an unmatched UP returns true.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, so this layout pass and initAnimations repeat each time
		// focus is gained or lost.
		super.onWindowFocusChanged(hasFocus);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenHeight=metrics.heightPixels;
		layoutWidth = gunLayout.getWidth();
		layoutHeight = gunLayout.getHeight();
		// sizes and positions are fractions of the gun image
		float w = gunView.getMeasuredWidth();
		float h = gunView.getMeasuredHeight();
		// Example with a 1000 x 600 px gun: slideDistance 92, bulletWidth 17, bulletHeight 36,
		// bulletDrop 55.
		slideDistance = (int)(w * .0924292f);
		bulletWidth = (int)(w * .01710364f);
		bulletHeight = (int)(h * .0600819f);
		bulletDrop = (int) (h * .0924292f);

		// Widths above 481 take the first set of recoil, flash, shell and smoke scales, narrower
		// ones the second.
		if (layoutWidth > 481){

			// For a 1000 x 600 gun in a wide layout: recoil 12, flashScale 7, flashScaleY 4,
			// shellScale 2, and shell drift 72.1 by 43.3.
			recoilDistance = (int) (w * .0124292f);
			flashScale = (int) (w*.00710994f);
			flashScaleY=(int)(h*.00811241f);
			shellScale=(int) (w*.0028292f);
			shellDriftX=w*.07210994f;
			shellDriftY=h*.07210994f;
			smokeScale=w*.00090994f;
		}
		if (layoutWidth <= 481){

			// For a 480 px wide gun in a narrow layout: recoil 8, flashScale 10, shellScale 5; the
			// int casts drop the fractions.
			recoilDistance = (int) (w * .0174292f);
			flashScale = (int)(w*.02210994f);
			flashScaleY=(int)(h*.02611241f);
			shellScale=(int)(w*.0120292f);
			shellDriftX=w*.22210994f;
			shellDriftY=h*.06210994f;
			smokeScale=w*.00470994f;
		}

		smokeWidth=(int)(w*.07210994f);
		smokeHeight=(int)(h*.05111241f);
		smokeLeft=(int)(w*.46842920f);
		// Tops assume the gun image is centred vertically on screen, so (screenHeight-h)/2 is its
		// top edge. With a 1080 px screen and a 600 px gun, the smoke top is 240 + 205.9 - 1,
		// stored as 444.
		smokeTop=(int)((screenHeight-h)/2f+h*.3431593f-1f);




		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(w*.07760336f),(int)(h*.0485695f));
		lParams.leftMargin =(int)(w*.47092920f);
		lParams.topMargin =(int)((screenHeight-h)/2f+h*.337653f-1f);
		indicatorView.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(w*.21160336f),(int)(h*.0655695f));
		lParams.leftMargin =(int)(w*.35092920f);
		lParams.topMargin =(int)((screenHeight-h)/2f+h*.3323653f-1f);
		titleView.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(w*.1334080f),(int)(h*.3500354f));
		lParams.leftMargin =(int)(w*.45042920f);
		lParams.topMargin =(int)((screenHeight-h)/2f+h*.3853653f-1f);
		reloadButton.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(w*.02203364f),(int)(h*.0551695f));
		lParams.leftMargin =(int)(w*.3889182f);
		lParams.topMargin =(int)((screenHeight-h)/2f+h*.4277627f-1f);
		leverView.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(w*.09503364f),(int)(h*.2571695f));
		lParams.leftMargin =(int)(w*.36891818f);
		lParams.topMargin =(int)((screenHeight-h)/2f+h*.407627f-1f);
		fireTrigger.setLayoutParams(lParams);
		// Rebuilt now that slideDistance, recoilDistance and bulletDrop hold measured values.
		initAnimations();

		// The ad strip takes a ninth of the layout height at the bottom, and the bottom bar takes
		// a seventh just above it.
		lParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)layoutHeight/9);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adContainer.setLayoutParams(lParams);
		lParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)layoutHeight/7);
		lParams.addRule(RelativeLayout.ABOVE,R.id.adContainer);			
		bottomBar.setLayoutParams(lParams);	
		lParams = new RelativeLayout.LayoutParams((int)(layoutWidth*.20260360f),(int)(layoutHeight*.15236364f));
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoButton.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(layoutWidth*.18260360f),(int)(layoutHeight*.18236364f));
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(layoutWidth*.29260370f),(int)(layoutHeight*.14117f));
		lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		hudView.setLayoutParams(lParams);
		lParams = new RelativeLayout.LayoutParams((int)(layoutWidth*.15236364f),(int)(layoutHeight*.15236364f));
		lParams.addRule(RelativeLayout.LEFT_OF,R.id.infoButton);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		modeIcon.setLayoutParams(lParams);

		// The light values place spawnShell's smoke frames, while the shell values are applied to
		// the muzzle flash view below.
		lightWidth=(int)(w*.11410364f);
		lightHeight=(int)(h*.2200819f);
		lightLeft=(int)(w*.80770820f);
		lightTop=(int)((screenHeight-h)/2f+h*.2600027f-1f);
		shellWidth=(int)(w*.07410364f);
		shellHeight=(int)(h*.1700819f);
		shellLeft=(int)(w*.87770820f);
		shellTop=(int)((screenHeight-h)/2f+h*.3000027f-1f);
		lParams = new RelativeLayout.LayoutParams(shellWidth,shellHeight);
		lParams.topMargin=shellTop;
		lParams.leftMargin=shellLeft;     
		flashView.setLayoutParams(lParams);	
	}

	/**
	 * Slow mode stretches the effect timings, mostly fourfold (slide 500 to 1200 ms), and raises
	 * vibration to 150 ms. The values are read at each shot or reload, so a change applies from
	 * the next one.
	 */
	final void applySpeedSettings(){

		if (slowMode){
			slideDuration=1200;
			reloadDuration=1400;
			smokeSpinDuration=1000;
			smokeRepeatTime=2000;
			smokeDriftDuration=2000;
			fireDelay=340;
			animDuration=3600;
			vibrateMs=150;}	
		else {	
			slideDuration=500;
			reloadDuration=350;
			smokeSpinDuration=250;
			smokeRepeatTime=500;
			smokeDriftDuration=500;
			fireDelay=85;
			animDuration=900;
			vibrateMs=50;}
	} 

	/**
	 * Returns the lever from its 30-degree press pose.
	 */
	final void animateLeverDown() {
		leverView.startAnimation(leverDownRotate);
	}

	/**
	 * Moves the view left by slideDistance over the given duration and holds there. The listener
	 * is handed the same duration and is attached after the start.
	 */
	void startPressAnimation(View v, int duration){
		pressAnimation.setFillAfter(true);
		pressAnimation.setDuration(duration);
		v.startAnimation(pressAnimation);	
		pressAnimation.setAnimationListener(new Ak47ShotAnimListener(this, duration));
	}

	/**
	 * Counterpart that returns the view from -slideDistance to its place; it reuses one animation
	 * object, so each call restarts that object.
	 */
	void startSlideBack(View v, int duration){
		slideBack.setDuration(duration);
		slideBack.setFillAfter(true);
		v.startAnimation(slideBack);
		slideBack.setAnimationListener(new Ak47ClickAnimListener(this));
	}

	/**
	 * Reapplies backgroundRes, which onCreate reads from the BackInt preference.
	 */
	void applyBackground(){
		gunLayout.setBackgroundDrawable(appContext.getResources().getDrawable(backgroundRes));
	}

	/**
	 * Disabling the reload image blocks a second reload while the slide runs. The durations are
	 * reapplied so a slow-mode change takes effect.
	 */
	private void startReload(){
		reloadButton.setClickable(false);
		slideOut.setDuration(slideDuration);
		reloadSlide.setDuration(slideDuration);
		reloadButton.startAnimation(slideOut);
		hudView.setVisibility(View.INVISIBLE);
		effectsLayer.clearAnimation();
		if (adState==2){
			loadAd();
		}
	}



	/**
	 * Handles at most one round per call. Shots happen only while the HUD is hidden, and reaching
	 * zero shows it, which blocks further shots until startReload hides it.
	 */
	final void tryFire() {

		if (effectsLayer.getChildCount()>=0){
			if (hudView.getVisibility()==View.INVISIBLE){
				// Once the count reaches 2 or less, adState drops to -1. The interstitial is
				// therefore tried only once until adState is set back to 2 again.
				if (adState==2){
					if (ammoCount<=2){
						if (interstitialAd.isLoaded()){
							interstitialAd.show();
						}
						adState=-1;}
				}
				// With ammoMode set, the effects play but this path never changes ammoCount or
				// moves an icon.
				if (ammoMode){
					spawnShell();}
				else {
					if (ammoCount>0){
						shellSlide=new TranslateAnimation(0,0,0,+150f);
						// Shell slide time: a fireDelay of 85 gives 170 - 42 = 128 ms, and 340
						// gives 510 ms.
						shellSlide.setDuration((fireDelay<<1)-fireDelay/2);
						shellSlide.setFillAfter(true);
						// With 30 rounds left, the icon with id 1029 (the last one laid out)
						// slides down 150 px, so rounds are taken from the end of the row.
						final int shellId=ammoCount-1+idOffset;
						shellView=(ImageView)findViewById(shellId);
						if (shellId>=idOffset){
							shellView.startAnimation(shellSlide);}
						spawnShell();
					}
					// Once the count reaches zero, the check below shows the HUD, and this branch
					// is then skipped until startReload hides the HUD again.
					ammoCount--;
				}

			}
			effectsLayer.getChildCount();
			if (ammoCount==0){
				hudView.setVisibility(View.VISIBLE);
			}
			hudView.getVisibility();
		}
	}

	/**
	 * Produces one shot's effects: an optional cycling smoke frame, a muzzle flash of random size,
	 * the recoil swing, the indicator press, the fire sound and optional vibration. Below API 16
	 * it also calls spawnSmoke directly.
	 */
	private void spawnShell() {

		int frame;
		if (smokeEnabled){
			frameIndex++;
			if (frameIndex>=frameIds.length){
				frameIndex = 0;
			}
			// Across calls, frameIndex runs 1, 2, 3, 0, 1 and so on.
			frame = frameIds[frameIndex];
			RelativeLayout.LayoutParams puffParams;
			ImageView smokePuff=new ImageView(this);
			puffParams=new RelativeLayout.LayoutParams(lightWidth,lightHeight);
			puffParams.topMargin=lightTop;
			puffParams.leftMargin=lightLeft;
			smokePuff.setLayoutParams(puffParams);
			Random rand = new Random();
			if (Build.VERSION.SDK_INT>10){
				smokePuff.setRotation(rand.nextInt(5)-1);
				// Only the second rotation stays: 180 minus a value from 0 to 359, giving -179 to
				// 180 degrees.
				smokePuff.setRotation(0-(rand.nextInt(360)-180));
			}

			RelativeLayout particleLayout=(RelativeLayout)findViewById(R.id.shellframe);

			smokePuff.setImageResource(frame);
			particleLayout.addView(smokePuff);

			Animation alphaAnim=new AlphaAnimation(1f,0f);
			TranslateAnimation dAnim=new TranslateAnimation(0,shellDriftX/2,0,0-shellDriftY);	
			dAnim.setDuration(animDuration+rand.nextInt(2700));
			ScaleAnimation sAnim=new ScaleAnimation(.5f,shellScale,.5f,shellScale,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
			sAnim.setDuration(animDuration);
			AnimationSet fadeOut=new AnimationSet(true);
			fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
			alphaAnim.setDuration(animDuration/8);
			fadeOut.addAnimation(alphaAnim);
			fadeOut.setFillAfter(true);
			fadeOut.addAnimation(sAnim);
			fadeOut.setDuration(animDuration);
			fadeOut.addAnimation(dAnim);
			fadeOut.setFillAfter(true);
			smokePuff.startAnimation(fadeOut);
			// Caps the particle layer. At 15 children, 12 are removed starting at index 2, which
			// keeps the first two children and the newest.
			if (particleLayout.getChildCount()>=15){
				particleLayout.clearDisappearingChildren();
				particleLayout.clearAnimation();
				particleLayout.removeViews(2,12);
			}
		}
		float scale;
		final Random rand = new Random();
		// scale falls in [4, 7); for example, 5.2 gives scaleX 1.3 and scaleY about 1.73.
		scale=(rand.nextFloat()*3f)+4f;

		if (Build.VERSION.SDK_INT>10){
			flashView.setScaleX(scale/4);
			flashView.setScaleY(scale/3);
		}
		flashView.setVisibility(View.VISIBLE);
		// The flash hides again after 20 ms, so each shot shows it only briefly.
		flashView.postDelayed(new Runnable(){
			@Override
			public void run(){
				flashView.setVisibility(View.GONE);
			}
		}, 20);
		// Durations are set before every swing so that slow mode applies; normally the left shift
		// takes 175 ms and the right rotation 500 ms.
		leftShift.setDuration(reloadDuration/2);
		leftRotate.setDuration(reloadDuration/2);
		rightShift.setDuration(reloadDuration);
		rightRotate.setDuration(reloadDuration+150);
		if (mirrored){
			recoilLayout.startAnimation(leftSwing);
		}
		else{
			recoilLayout.startAnimation(rightSwing);
		}


		leftSwing.setAnimationListener(new RepeatingAnimationListener(this, recoilLayout));

		rightSwing.setAnimationListener(new Ak47AnimListener(this));
		if (Build.VERSION.SDK_INT<16){
			spawnSmoke();
		}
		// The indicator press lasts two thirds of fireDelay: 57 ms normally, 227 ms in slow mode.
		startPressAnimation(indicatorView,fireDelay-fireDelay/3);
		fireSoundPool.play(fireSoundId, 1,1, 0, 0 , 1);
		if (vibrateEnabled){
			vibrator.vibrate(vibrateMs);
		}
	}

	/**
	 * Adds a spinning bullet image that drops away and then, if smoke is enabled, a growing,
	 * fading smoke puff, both in the smoke frame layout.
	 */
	final void spawnSmoke() {
		final Random rand = new Random();
		RelativeLayout.LayoutParams sParams;
		final ImageView sShell=new ImageView(this);
		sParams=new RelativeLayout.LayoutParams(smokeWidth,smokeHeight);
		sParams.leftMargin=smokeLeft;
		sParams.topMargin=smokeTop;
		sShell.setLayoutParams(sParams);
		sShell.setImageResource(bulletDrawable);
		RelativeLayout emitterLayout=(RelativeLayout)findViewById(R.id.smokeframe);
		emitterLayout.clearDisappearingChildren();
		// At 8 children, six are removed starting from index 1, which keeps the first and the
		// newest before the new image is added.
		if (emitterLayout.getChildCount()>=8){
			emitterLayout.clearDisappearingChildren();
			emitterLayout.clearAnimation();
			emitterLayout.removeViews(1,6);
		}
		emitterLayout.addView(sShell);
		smokeSet=new AnimationSet(true);
		smokeSpin=new RotateAnimation(0,359,RotateAnimation.RELATIVE_TO_SELF,.5f,RotateAnimation.RELATIVE_TO_SELF,.5f);
		smokeSpin.setInterpolator(new AccelerateDecelerateInterpolator());
		smokeSpin.setDuration(smokeSpinDuration);
		smokeSpin.setRepeatMode(RotateAnimation.RESTART);
		// 500 / 250 gives 2 repeats, three spins in all, and slow mode's 2000 / 1000 gives the
		// same count.
		smokeSpin.setRepeatCount((int)(smokeRepeatTime/smokeSpin.getDuration()));
		smokeSet.addAnimation(smokeSpin);
		// The image ends 0.1 minus half a random value across the parent width (between -0.4 and
		// 0.1) and 1 to 2 parent heights down.
		smokeDrift=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,.1f+rand.nextFloat()/-2f,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1f+rand.nextFloat());
		smokeDrift.setDuration(smokeDriftDuration);
		smokeSet.addAnimation(smokeDrift);
		smokeSet.setFillAfter(true);
		sShell.startAnimation(smokeSet);
		if (smokeEnabled){
			final ImageView smokePuff=new ImageView(this);
			sParams=new RelativeLayout.LayoutParams(smokeWidth,smokeHeight);
			sParams.leftMargin=smokeLeft;
			sParams.topMargin=smokeTop;
			smokePuff.setLayoutParams(sParams);
			smokePuff.setImageResource(R.drawable.smoke_puff);
			if (Build.VERSION.SDK_INT>10){
				// Random tilt between -70 and 99 degrees.
				smokePuff.setRotation(rand.nextInt(170)+50-120);
			}
			Animation alphaAnim=new AlphaAnimation(1f,0f);
			emitterLayout.addView(smokePuff);
			ScaleAnimation sAnim=new ScaleAnimation(smokeScale/2,flashScale,smokeScale/2,flashScaleY,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
			sAnim.setDuration(animDuration+1000+rand.nextInt(3300));
			AnimationSet fadeOut=new AnimationSet(true);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			TranslateAnimation dAnim=new TranslateAnimation(0,0,0,shellDriftY*3);	
			dAnim.setDuration(animDuration/2);
			alphaAnim.setDuration(animDuration/3);
			fadeOut.setFillAfter(true);
			// The set's duration of half animDuration, 450 ms normally, also applies to its child
			// animations.
			fadeOut.setDuration((animDuration-(animDuration/2)));
			fadeOut.addAnimation(sAnim);
			fadeOut.addAnimation(alphaAnim);
			fadeOut.addAnimation(dAnim);
			smokePuff.startAnimation(fadeOut);
		}
	}

	/**
	 * After the delay, checks whether the trigger is still held. If so, auto-fire starts on the
	 * pressHandler the DOWN created; in both cases the trigger becomes clickable again.
	 */
	class LoopStartRunnable implements Runnable{

		@Override
		public void run() {
			if (fireTrigger.isPressed()){
				pressHandler.postDelayed(repeatFireRunnable, fireDelay);	
				fireTrigger.setClickable(true);
			}
			else{
				fireTrigger.setClickable(true);
				return;
			}
		}
	}



	/**
	 * Sets the gun artwork as the gun view's background.
	 */
	class ResetRunnable implements Runnable{
		@Override
		public void run() {
			gunView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.pack335));
		}
	}

	/**
	 * Adds bullet icons to the effects layer and hides the HUD. Full rows hold bulletsPerRow
	 * icons, but the last row (when rowCount is 1) takes rem icons if rem is non-zero. With 30
	 * bullets and 30 per row, one row of ids 1000 to 1029 sits under the gun.
	 */
	public final void layoutBullets(int bullets, int idBase){
		int rowFill = bulletsPerRow;
		int rowCount = bullets/rowFill;
		int rem = bullets%rowFill;
		int idFill;
		int idAnchor;
		float w = gunView.getMeasuredWidth();
		float layoutW = gunLayout.getMeasuredWidth();
		hudView.setVisibility(View.INVISIBLE);
		float h = gunView.getMeasuredHeight();
		int col=0;
		// Layouts 1200 px or wider get smaller icons: for a 1000 x 600 gun, 13 x 66 instead of 20
		// x 108.
		if (layoutW>=1200){
			bulletWidth=(int)(w*.01310364f);
			bulletHeight=(int)(h*.1100819f);
			idFill=1000;
			idAnchor = R.id.gun;
		}
		else{
			bulletWidth=(int)(w*.02010364f); 
			bulletHeight=(int)(h*.1800819f);
			idFill=1000;
			idAnchor = R.id.gun;
		}
		// bullet icons get consecutive ids from 1000; each row sits below the previous one
		while (rowCount>0){

			boolean isLast = (rowCount==1);
			boolean hasRemainder = (rem!=0);
			if (isLast&&hasRemainder){col=rem;}
			else col=rowFill;
			int colIter=0;
			while (colIter<col){
				bulletView=new ImageView(this);
				bulletView.setId(idFill);
				bulletView.setImageBitmap(bulletBitmap);
				RelativeLayout.LayoutParams bParams;
				bParams=new RelativeLayout.LayoutParams(bulletWidth,bulletHeight);
				bulletView.setAdjustViewBounds(true);
				// The first icon pins to the left edge and each later one sits right of the
				// previous id, so the ids must be consecutive.
				if (colIter==0){bParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);}
				else bParams.addRule(RelativeLayout.RIGHT_OF,bulletView.getId()-1);
				bParams.addRule(RelativeLayout.BELOW, idAnchor);
				bulletView.setLayoutParams(bParams);
				effectsLayer.addView(bulletView);	
				colIter++;
				idFill++;

			}
			rowCount-=1;
			// The next row anchors below the last icon of this one.
			idAnchor=idFill-1;
		}
	}	

	/**
	 * Returns the reload image from slideOut's end position; initAnimations builds it.
	 */
	TranslateAnimation reloadSlide;
	private TranslateAnimation shellSlide;
}
