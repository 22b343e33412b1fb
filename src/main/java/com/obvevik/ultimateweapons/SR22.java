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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * The Class SR22.
 */
public class SR22 extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/** The spark frames. */
	private static final int[] sparkFrames = { R.drawable.smoke_frame1, R.drawable.smoke_frame2,
			R.drawable.smoke_frame3, R.drawable.smoke_frame4 };

	/** The app context. */
	Context appContext;

	/** The ammo tile layout. */
	RelativeLayout gameLayout;

	/** The target view. */
	ImageView targetView;

	/** The muzzle view. */
	ImageView muzzleView;

	/** The flash view. */
	ImageView flashView;

	/** The trigger view. */
	private ImageView triggerView;

	/** The reload indicator. */
	ImageView reloadIndicator;

	/** The fire mode view. */
	private ImageView fireModeView;

	/** The reload button. */
	ImageView reloadButton;

	/** The tile that drops on a shot. */
	private ImageView droppedTile;

	/** The last built ammo tile. */
	private ImageView tileView;

	/** The shell view. */
	ImageView shellView;

	/** The background layout. */
	RelativeLayout backgroundLayout;

	/** The shoot layout. */
	private RelativeLayout shootLayout;

	/** The banner container. */
	private RelativeLayout bannerContainer;

	/** The bottom layout. */
	private RelativeLayout bottomLayout;

	/** The fire button. */
	Button fireButton;

	/** The background res. */
	int backgroundRes = R.drawable.back_theme;

	/** The options button. */
	private ImageButton optionsButton;

	/** The back button. */
	private ImageButton backButton;

	/** The slow mode. */
	boolean slowMode;

	/** The smoke bool. */
	boolean smokeBool;

	/** The ammo mode. */
	boolean ammoMode;

	/** The vibrate bool. */
	boolean vibrateBool;

	/** The use left swing. */
	boolean useLeftSwing;

	/** The state flags. */
	boolean shakeEnabled, isRunning, isActive, isStarted, isPaused, unlimitedEnabled;

	/** The slide in. */
	TranslateAnimation slideIn;

	/** The slide out. */
	TranslateAnimation slideOut;

	/** The sound pools. */
	private SoundPool fireSoundPool, emptySoundPool, spareSoundPool;

	/** The hit and reload sound pools. */
	SoundPool hitSoundPool, reloadSoundPool;

	/** The tile ids. */
	int bulletLimit = 1020, firstTileId = 1000, spareId = firstTileId;

	/** The tiles per row. */
	int tilesPerRow = 20;

	/** The hit sound id. */
	int hitSoundId = 1;

	/** The pending sound id. */
	int pendingSoundId;

	/** The reload sound id. */
	int reloadSoundId = 1;

	/** The reload stream id. */
	int reloadStreamId;

	/** The hold runnable. */
	Runnable holdRunnable;

	/** The bullet bitmap res. */
	int bulletBgRes = R.drawable.bullet_icon;

	/** The vibrate duration. */
	private int vibrateDuration = 50;

	/** The effect duration. */
	private long effectDuration = 300 * 3;

	/** The left time. */
	private int leftTime = 350;

	/** The smoke spin duration. */
	private int smokeSpinDuration = 250;

	/** The smoke spin time. */
	private int smokeSpinTime = 500;

	/** The smoke drift duration. */
	private int smokeDriftDuration = 500;

	/** The drop delay. */
	int dropDelay = 85;

	/** The ammo count. */
	int ammoCount = 20;

	/** The ad state. */
	int adState = 1;

	/** The smoke res. */
	private int smokeRes = R.drawable.smoke_shell;

	/** The smoke layout values. */
	private int smokeHeight, smokeX, smokeY, smokeWidth;

	/** The spark layout values. */
	private int sparkHeight, sparkX, sparkY, sparkWidth;

	/** The fire sound id. */
	private int fireSoundId = 1;

	/** The empty sound id. */
	private int emptySoundId = 1;

	/** The slide time. */
	private int slideTime = 500;

	/** The flash layout values. */
	private int flashHeight, flashX, flashY, flashWidth;

	/** The fire mode switch. */
	int fireModeSwitch = 1;

	/** The frame index. */
	private int frameIndex = 0;

	/** The settings dialog. */
	private SettingsDialog settingsDialog;

	/** The banner ad. */
	private AdView bannerAd;

	/** The interstitial ad. */
	private InterstitialAd interstitialAd;

	/** The screen height. */
	private int screenHeight;

	/** The left swing parts. */
	private RotateAnimation leftRotate, rightRotate;

	/** The left swing. */
	private AnimationSet leftSwing;

	/** The slides. */
	private TranslateAnimation leftSlide, rightSlide;

	/** The bullet bitmap. */
	private Bitmap bulletBitmap;

	/** The tile size. */
	private int tileWidth, tileHeight;

	/** The slide distance. */
	private float slideDistance;

	/** The smoke set. */
	private AnimationSet smokeSet;

	/** The smoke spin. */
	private RotateAnimation smokeSpin;

	/** The smoke drift. */
	private TranslateAnimation smokeDrift;

	/** The tile fall. */
	private TranslateAnimation tileFall;

	/** The trigger animations. */
	private RotateAnimation pressDown, triggerUp;

	/** The slide back. */
	private TranslateAnimation slideBack;

	/** The fade slide. */
	private TranslateAnimation fadeSlide;

	/** The layout width, layout height. */
	private float layoutWidth, layoutHeight;

	/** The recoil distance. */
	private float recoilDistance;

	/** The base shift. */
	private float baseShift;

	/** The scale and drift values. */
	private float flashScaleX, flashScaleY, sparkScale, smokeScaleStart,
			sparkDriftX, sparkDriftY;

	/** The right swing. */
	AnimationSet rightSwing;

	/** The prefs. */
	SharedPreferences prefs;

	/** The hold handler. */
	Handler holdHandler;

	/** The vibrator. */
	private Vibrator vibrator;

	final void pressTrigger() {
		triggerView.startAnimation(pressDown);
	}

	/**
	 * Slide tile.
	 * 
	 * @param view
	 *            the view
	 * @param duration
	 *            the duration
	 */
	void slideTile(View view, int duration) {

		fadeSlide.setFillAfter(true);
		fadeSlide.setDuration(duration);
		view.startAnimation(fadeSlide);
		// The listener is set after the animation starts. It is still called, but each call
		// replaces the listener with a new object.
		fadeSlide.setAnimationListener(new ScheduledAnimListener(this,
				duration));

	}

	/**
	 * Inits the animations.
	 */
	private void initAnimations() {

		pressDown = new RotateAnimation(15, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		pressDown.setDuration(40);
		pressDown.setFillAfter(true);

		triggerUp = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		triggerUp.setDuration(40);
		triggerUp.setFillAfter(true);

		leftSwing = new AnimationSet(true);
		rightSwing = new AnimationSet(true);

		leftSlide = new TranslateAnimation(0.0f, -slideDistance, 0.0f, 0.0f);
		// The rotation angle in degrees is one twentieth of the slide distance in pixels.
		leftRotate = new RotateAnimation(0, -slideDistance / 20,
				Animation.ABSOLUTE, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rightRotate = new RotateAnimation(-slideDistance / 20, 0,
				Animation.ABSOLUTE, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		leftSwing.addAnimation(leftSlide);
		leftSwing.addAnimation(leftRotate);
		leftSwing.setFillAfter(false);
		leftSwing.setFillBefore(true);

		rightSlide = new TranslateAnimation(-slideDistance, 0.0f, 0.0f, 0.0f);

		rightSwing.addAnimation(rightSlide);
		rightSwing.addAnimation(rightRotate);
		rightSwing.setFillAfter(false);
		rightSwing.setFillBefore(true);
		// The overshoot tension grows with slideDistance, so wider slides spring back further.
		rightSwing.setInterpolator(new OvershootInterpolator(slideDistance / 3));

		fadeSlide = new TranslateAnimation(0.0f, -recoilDistance, 0.0f, 0.0f);
		slideOut = new TranslateAnimation(-recoilDistance, 0.0f, 0.0f, 0.0f);
		// slideBack moves by baseShift / 5 across and by baseShift * 4 down. slideIn reverses
		// the same offsets.
		slideBack = new TranslateAnimation(0.0f, baseShift / 5, 0.0f, baseShift * 4);
		slideIn = new TranslateAnimation(baseShift / 5, 0.0f, baseShift * 4, 0.0f);

		slideBack.setDuration(slideTime);
		slideBack.setAnimationListener(new FireAnimListener(this));
		slideBack.setFillAfter(true);

		slideIn.setDuration(slideTime);
		slideIn.setFillAfter(true);
		slideIn.setAnimationListener(new ReloadEndListener(this));

	}

	/**
	 * Slide out tile.
	 * 
	 * @param view
	 *            the view
	 * @param duration
	 *            the duration
	 */
	static void slideOutTile(SR22 sr, View view, int duration) {

		sr.slideOut.setDuration(duration);
		sr.slideOut.setFillAfter(true);
		view.startAnimation(sr.slideOut);
		sr.slideOut.setAnimationListener(new SR22ResetAnimationListener(sr));

	}

	/**
	 * Applies the stored background to the background layout.
	 */
	static void applyBackground(SR22 sr) {
		sr.backgroundLayout.setBackgroundDrawable(sr.appContext.getResources()
				.getDrawable(sr.backgroundRes));
	}

	/**
	 * Apply mode.
	 */
	final void applyMode() {

		// These are the timing values for slow and normal mode. Every later animation reads them,
		// so applyMode must run before shots are fired. Normal effectDuration is 900 ms; slow is
		// 3600 ms.
		if (slowMode) {

			slideTime = 1200;
			leftTime = 1400;

			smokeSpinDuration = 1000;
			smokeSpinTime = 2000;
			smokeDriftDuration = 2000;

			dropDelay = 340;
			effectDuration = 1200 * 3;
			vibrateDuration = 150;

		} else {

			slideTime = 500;
			leftTime = 350;

			smokeSpinDuration = 250;
			smokeSpinTime = 500;
			smokeDriftDuration = 500;

			dropDelay = 85;
			effectDuration = 300 * 3;
			vibrateDuration = 50;

		}

	}

	/** The reload. */
	private void reload() {

		// Reload is disabled here. The animation listeners are expected to enable it again when
		// the slide ends.
		reloadButton.setClickable(false);

		slideIn.setDuration(slideTime);
		slideBack.setDuration(slideTime);
		reloadButton.startAnimation(slideBack);
		reloadIndicator.setVisibility(View.INVISIBLE);
		gameLayout.clearAnimation();

		// A new interstitial is requested only while adState is 2.
		if (adState == 2) {
			loadAd();
		}

	}

	/**
	 * Spawn smoke.
	 */
	final void spawnSmoke() {

		Random r = new Random();

		ImageView smokeImg = new ImageView(this);
		RelativeLayout.LayoutParams smokelayparam = new RelativeLayout.LayoutParams(
				smokeWidth, smokeHeight);

		smokelayparam.leftMargin = smokeX;
		smokelayparam.topMargin = smokeY;

		smokeImg.setLayoutParams(smokelayparam);

		smokeImg.setImageResource(smokeRes);

		RelativeLayout smokeLayout = (RelativeLayout) findViewById(R.id.smokelayout);
		smokeLayout.clearDisappearingChildren();
		// When the cap is reached, 6 views are removed starting at index 1. Index 0 and the newest
		// children stay, and the new puff is added after that.
		int cap = 8;
		if (smokeLayout.getChildCount() >= cap) {

			smokeLayout.clearDisappearingChildren();
			smokeLayout.clearAnimation();

			smokeLayout.removeViews(1, cap - 2);

		}

		smokeLayout.addView(smokeImg);

		smokeSet = new AnimationSet(true);
		smokeSpin = new RotateAnimation(0, 359,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		smokeSpin.setInterpolator(new AccelerateDecelerateInterpolator());
		smokeSpin.setDuration(smokeSpinDuration);
		smokeSpin.setRepeatMode(Animation.RESTART);
		// Example: in normal mode, smokeSpinTime 500 / smokeSpinDuration 250 gives 2 repeats; in slow
		// mode, 2000 / 1000 also gives 2. With RESTART, each spin starts again from 0 degrees.
		smokeSpin.setRepeatCount((int) (smokeSpinTime / smokeSpin.getDuration()));

		smokeSet.addAnimation(smokeSpin);

		smokeDrift = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.1f + r.nextFloat() / -2,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1 + r.nextFloat());
		smokeDrift.setDuration(smokeDriftDuration);
		smokeSet.addAnimation(smokeDrift);

		smokeSet.setFillAfter(true);

		smokeImg.startAnimation(smokeSet);

		if (smokeBool) {
			ImageView fume = new ImageView(this);
			RelativeLayout.LayoutParams fumeParams = new RelativeLayout.LayoutParams(
					smokeWidth, smokeHeight);

			fumeParams.leftMargin = smokeX;
			fumeParams.topMargin = smokeY;
			fume.setLayoutParams(fumeParams);

			fume.setImageResource(R.drawable.smoke_puff);
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// The rotation falls in the range -70 to 99 degrees.
				int random = r.nextInt(170) + 50 - 120;
				fume.setRotation(random);
			}

			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			smokeLayout.addView(fume);
			ScaleAnimation scale = new ScaleAnimation(smokeScaleStart / 2,
					flashScaleX, smokeScaleStart / 2, flashScaleY,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// The scale outlasts the set duration of effectDuration / 2, and AnimationSet applies
			// its own duration to its children.
			scale.setDuration(effectDuration + 1000 + r.nextInt(3300));
			AnimationSet fadeSet = new AnimationSet(true);
			fadeSet.setInterpolator(new AccelerateInterpolator());
			TranslateAnimation fallSlam = new TranslateAnimation(0, 0, 0,
					sparkDriftY * 3);
			fallSlam.setDuration(effectDuration / 2);

			alphaAnimation.setDuration(effectDuration / 3);
			fadeSet.setFillAfter(true);
			fadeSet.setDuration(effectDuration - (effectDuration / 2));

			fadeSet.addAnimation(scale);
			fadeSet.addAnimation(alphaAnimation);
			fadeSet.addAnimation(fallSlam);

			fume.startAnimation(fadeSet);

		}

	}

	/**
	 * Fire shot.
	 */
	final void fireShot() {
		int childcount = gameLayout.getChildCount();
		int childImg = 0;
		// childImg is 0, so this check always passes.
		if (childcount >= childImg) {
			if (reloadIndicator.getVisibility() == View.INVISIBLE) {
				// The interstitial is shown at most once, near the end of a magazine. Setting
				// adState to -1 stops both this check and the reload in reload().
				if (adState == 2 && ammoCount <= 2) {

					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					adState = -1;
				}

				// In ammo mode no tile drops and ammoCount never falls, so the reload indicator is
				// never shown from here.
				if (ammoMode) {
					spawnSpark();
				} else {

					if (ammoCount > 0) {

						tileFall = new TranslateAnimation(0, 0, 0, 150);
						tileFall.setDuration(dropDelay * 2 - (dropDelay / 2));
						tileFall.setFillAfter(true);
						// tiles are numbered from 1000, the last one drops
						int tileId = 1000 + (ammoCount + 1) - 2;
						droppedTile = ((ImageView) findViewById(tileId));

						// The id is below 1000 only when ammoCount is 0, and the enclosing check
						// already excludes that. findViewById returns null if buildTiles has not
						// made this id, and startAnimation would then throw.
						if (tileId >= 1000) {

							droppedTile.startAnimation(tileFall);
						}
						spawnSpark();

					}

					// This runs even when ammoCount is already 0, so the count can go negative.
					// The ammoCount == 0 check below then never matches again.
					ammoCount--;

				}

			}

			gameLayout.getChildCount();
			if (ammoCount == 0) {

				reloadIndicator.setVisibility(View.VISIBLE);
			}
			reloadIndicator.getVisibility();

		}

	}

	/**
	 * On click.
	 *
	 * @param v the v
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.reload_indicator:
			if (reloadIndicator.getVisibility() == View.VISIBLE) {
				reload();
			}
			break;
		case R.id.options:

			settingsDialog = new SettingsDialog(this, R.style.dialog);
			settingsDialog.show();
			settingsDialog.setOnDismissListener(new SettingsDismissListener(
					this));

			break;
		case R.id.fire_mode_view:
			// The fire mode cycles 1 → 2 → 3 → 1, and each mode shows its own icon.
			switch (fireModeSwitch) {
			case 1:
				fireModeSwitch = 2;
				fireModeView.setImageResource(R.drawable.mode_single);
				break;
			case 2:
				fireModeSwitch = 3;
				fireModeView.setImageResource(R.drawable.mode_burst);
				break;
			case 3:
				fireModeView.setImageResource(R.drawable.mode_auto);
				fireModeSwitch = 1;
				break;

			}
			break;
		case R.id.reload_tile:
			reload();

			break;
		case R.id.back_button:
			super.onBackPressed();

			break;
		default:
			break;
		}

	}

	/**
	 * Load ad.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);

	}

	/**
	 * Spawn spark.
	 */
	private void spawnSpark() {

		if (smokeBool) {

			frameIndex++;
			if (frameIndex >= sparkFrames.length) {
				frameIndex = 0;
			}
			int spRes = sparkFrames[frameIndex];

			ImageView spark = new ImageView(this);
			RelativeLayout.LayoutParams firelayparam = new RelativeLayout.LayoutParams(
					sparkWidth, sparkHeight);

			firelayparam.topMargin = sparkY;
			firelayparam.leftMargin = sparkX;

			spark.setLayoutParams(firelayparam);
			Random r = new Random();
			if (android.os.Build.VERSION.SDK_INT >= 11) {

				// This first rotation is replaced straight away by the next setRotation call.
				spark.setRotation(r.nextInt(5) - 1);
				int random = r.nextInt(360) - 180;
				spark.setRotation(-random);
			}

			RelativeLayout sparkLayout = (RelativeLayout) findViewById(R.id.sparklayout);
			spark.setImageResource(spRes);
			sparkLayout.addView(spark);

			AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);

			TranslateAnimation fallDiagonal = new TranslateAnimation(0,
					sparkDriftX / 2, 0, -sparkDriftY);
			fallDiagonal.setDuration(r.nextInt(2700) + effectDuration);
			ScaleAnimation scale = new ScaleAnimation(0.5f, sparkScale, 0.5f,
					sparkScale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(effectDuration);

			AnimationSet fadeSet = new AnimationSet(true);
			fadeSet.setInterpolator(new AccelerateDecelerateInterpolator());
			fadeAnim.setDuration(effectDuration / 8);

			fadeSet.addAnimation(fadeAnim);
			fadeSet.setFillAfter(true);

			fadeSet.addAnimation(scale);

			fadeSet.setDuration(effectDuration);
			fadeSet.addAnimation(fallDiagonal);

			fadeSet.setFillAfter(true);

			spark.startAnimation(fadeSet);

			int cap = 15;
			if (sparkLayout.getChildCount() >= cap) {

				sparkLayout.clearDisappearingChildren();
				sparkLayout.clearAnimation();
				// The cap check runs after the new spark is added. Removing 12 views from index 2
				// leaves the first two children and the newest spark.
				sparkLayout.removeViews(2, cap - 3);

			}

		}

		Random r = new Random();
		float range = r.nextFloat() * 3;
		// f lies between 4 and 7, so the flash scales from 1 to 1.75 in X and from 1.33 to 2.33 in
		// Y.
		float f = 4 + range;
		if (android.os.Build.VERSION.SDK_INT >= 11) {

			flashView.setScaleX(f / 4);
			flashView.setScaleY(f / 3);
		}

		flashView.setVisibility(View.VISIBLE);

		// The flash is visible for only about 20 ms before the runnable hides it.
		flashView.postDelayed(new SR22HideViewRunnable(this), 20);

		leftSlide.setDuration(leftTime / 2);
		leftRotate.setDuration(leftTime / 2);

		rightSlide.setDuration(leftTime);
		rightRotate.setDuration(leftTime + 150);

		if (useLeftSwing) {
			shootLayout.startAnimation(leftSwing);

		} else {

			shootLayout.startAnimation(rightSwing);

		}
		// Listeners are set after startAnimation. They are still called at the end of the current
		// run, but each shot replaces the listeners with new objects.
		leftSwing.setAnimationListener(new SR22ChainAnimationListener(this, shootLayout));
		rightSwing.setAnimationListener(new SR22FlagAnimationListener(this));

		// Smoke is spawned only on API 15 and below. On newer devices only the spark path in this
		// method runs.
		if (android.os.Build.VERSION.SDK_INT <= 15) {

			spawnSmoke();
		}

		// Example: dropDelay 85 gives a shell slide of 85 - 28 = 57 ms.
		slideTile(shellView, dropDelay - (dropDelay / 3));
		fireSoundPool.play(fireSoundId, 1, 1, 0, 0, 1);
		if (vibrateBool) {
			vibrator.vibrate(vibrateDuration);
		}

	}

	/**
	 * Builds the tiles.
	 *
	 * @param ammo the ammo
	 * @param bulletRes the bullet res
	 */
	public final void buildTiles(int ammo, int bulletRes) {
		// Full rows hold tilesPerRow tiles each. The remainder fills the last row only when
		// linearCount reaches 1. Example: 45 gives 2 full rows and 5 extra tiles. The loop makes
		// two rows of 20, so the 5 extra tiles are never built, and 20 * 2 + 0 = 40 tiles are
		// added. An ammo value below tilesPerRow builds no tiles.
		int linearCount = ammo / tilesPerRow;
		int lastRowCount = ammo % tilesPerRow;
		float ammowidth = targetView.getMeasuredWidth();
		float fwidth = backgroundLayout.getMeasuredWidth();
		reloadIndicator.setVisibility(View.INVISIBLE);
		float ammoheight = targetView.getMeasuredHeight();

		// Wide layouts get smaller tile factors so that a full row of 20 still fits across the
		// target.
		if (fwidth >= 1200) {
			tileWidth = (int) (ammowidth * 0.01310364f);
			tileHeight = (int) (0.1100819f * ammoheight);
		} else {
			tileWidth = (int) (ammowidth * 0.02010364f);
			tileHeight = (int) (0.1800819f * ammoheight);
		}

		// Ids must start at 1000 and increase by 1. fireShot looks tiles up as 1000 + ammoCount -
		// 1, and RIGHT_OF refers to id - 1.
		int id = 1000;

		// the first row sits below the target view, each next row below the
		// last tile of the previous one
		int anchor = R.id.shoot_target;
		RelativeLayout.LayoutParams editParam;
		while (linearCount > 0) {

			int tilesInRow = 0;
			// The single & still gives the correct result for booleans, but both sides are always
			// evaluated.
			if (linearCount == 1 & lastRowCount != 0) {
				tilesInRow = Math.min(tilesPerRow, lastRowCount);

			}

			else {

				tilesInRow = tilesPerRow;
			}

			for (int i = 0; i < tilesInRow; i++) {

				tileView = new ImageView(this);
				tileView.setId(id);
				tileView.setImageBitmap(bulletBitmap);
				editParam = new RelativeLayout.LayoutParams(tileWidth,
						tileHeight);
				tileView.setAdjustViewBounds(true);

				if (i == 0) {
					editParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					editParam.addRule(RelativeLayout.RIGHT_OF,
							tileView.getId() - 1);
				}
				editParam.addRule(RelativeLayout.BELOW, anchor);
				tileView.setLayoutParams(editParam);
				gameLayout.addView(tileView);
				id++;

			}
			linearCount--;
			// The next row is anchored BELOW the last tile of the row just built.
			anchor = id - 1;

		}

	}

	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr22);
		appContext = getApplicationContext();
		// build AdView

		bannerContainer = (RelativeLayout) findViewById(R.id.admob_banner_container);
		bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.SMART_BANNER);
		bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		bannerAd.loadAd(adRequest);

		bannerContainer.addView(bannerAd);

		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadAd();

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		muzzleView = (ImageView) findViewById(R.id.fire_shot_img);

		fireSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		emptySoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		hitSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		reloadSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		spareSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		useLeftSwing = true;

		shellView = (ImageView) findViewById(R.id.shell_img);

		fireSoundId = fireSoundPool.load(this, R.raw.sr22_shot, 1);
		emptySoundId = emptySoundPool.load(this, R.raw.sr22_empty, 1);
		hitSoundId = hitSoundPool.load(this, R.raw.sr22_hit, 1);
		reloadSoundId = reloadSoundPool.load(this, R.raw.sr22_reload, 1);
		spareSoundPool.load(this, R.raw.sr22_spare, 1);
		fireModeView = (ImageView) findViewById(R.id.fire_mode_view);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		getSystemService(AUDIO_SERVICE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		gameLayout = (RelativeLayout) findViewById(R.id.ammotiles);

		reloadButton = (ImageView) findViewById(R.id.reload_tile);

		targetView = (ImageView) findViewById(R.id.shoot_target);
		triggerView = (ImageView) findViewById(R.id.trigger_button);
		fireButton = (Button) findViewById(R.id.fire_tile);
		bulletBitmap = BitmapFactory.decodeResource(
				appContext.getResources(), bulletBgRes);
		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");

		reloadIndicator = (ImageView) findViewById(R.id.reload_indicator);
		flashView = (ImageView) findViewById(R.id.fire_flash_img);
		shootLayout = (RelativeLayout) findViewById(R.id.shooter_layout);

		// build AdView
		bannerContainer = (RelativeLayout) findViewById(R.id.admob_banner_container);

		backgroundLayout = (RelativeLayout) findViewById(R.id.shooter_background_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_main);

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		optionsButton = (ImageButton) findViewById(R.id.options);
		// The background preference holds a resource id. A stale id from another build would fail
		// to load.
		backgroundRes = prefs.getInt("BackInt", R.drawable.back_theme);
		backgroundLayout.setBackgroundDrawable(appContext.getResources()
				.getDrawable(backgroundRes));

		optionsButton.setOnClickListener(this);

		fireButton.setOnTouchListener(this);
		fireButton.setOnClickListener(this);
		fireModeView.setOnClickListener(this);

		reloadButton.setOnClickListener(this);
		reloadIndicator.setOnClickListener(this);

		slowMode = prefs.getBoolean("slow", false);

		ammoMode = prefs.getBoolean("ammo", false);
		vibrateBool = prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeBool = prefs.getBoolean("smokebool", true);

		initAnimations();
		holdRunnable = new SR22PollRunnable(this);

		applyMode();
		fireButton.setClickable(false);
		// This is the delayed first layout pass, made once views have likely been measured.
		targetView.postDelayed(new SR22RetryRunnable(this), 500);

	}

	/**
	 * On destroy.
	 */
	@Override
	protected void onDestroy() {
		bannerAd.destroy();
		super.onDestroy();
		// The bitmap is recycled after super.onDestroy, so no view may draw it afterwards.
		if (bulletBitmap != null) {
			bulletBitmap.recycle();
		}
		fireSoundPool.release();
		emptySoundPool.release();
		hitSoundPool.release();
		reloadSoundPool.release();
		spareSoundPool.release();
	}

	/**
	 * On pause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		fireSoundPool.autoPause();
		emptySoundPool.autoPause();
		hitSoundPool.autoPause();
		reloadSoundPool.autoPause();
		spareSoundPool.autoPause();

	}

	/**
	 * On resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		fireSoundPool.autoResume();
		emptySoundPool.autoResume();
		hitSoundPool.autoResume();
		reloadSoundPool.autoResume();
		spareSoundPool.autoResume();
	}

	/**
	 * On touch.
	 *
	 * @param v the v
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		switch (v.getId()) {
		case R.id.fire_tile:
			// The fire button starts unclickable in onCreate. It accepts touches only once a
			// posted runnable enables it.
			boolean isEnabled = fireButton.isClickable();
			if (isEnabled) {
				isEnabled = fireButton.isClickable();
				if (isEnabled) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// A non-null holdHandler marks a press in progress. A repeated DOWN is
						// swallowed until UP clears it.
						if (holdHandler == null) {

							holdHandler = new Handler();
							// The empty click plays in every fire mode when no rounds remain
							// before this press fires.
							if (ammoCount == 0) {
								emptySoundPool.play(emptySoundId, 1, 1, 0, 0, 1);

							}

							// Mode 1 fires through the hold runnable after dropDelay. Mode 2 fires
							// once right away. Mode 3 disables the button and chains shots through
							// a delayed runnable.
							switch (fireModeSwitch) {
							case 1:
								holdHandler
										.postDelayed(holdRunnable, dropDelay);
								break;
							case 2:
								fireShot();
								break;
							case 3:
								if (ammoCount > 0) {
									fireButton.setClickable(false);
									fireButton.postDelayed(
											new SR22DelayChainRunnable(this),
											dropDelay);
								}
								break;
							default:
								break;
							}

						} else {
							return true;
						}
						triggerView.startAnimation(triggerUp);
					}

						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (holdHandler == null) {
							return true;
						}

						holdHandler.removeCallbacks(holdRunnable);
						holdHandler = null;

						if (fireModeSwitch != 3) {
							pressTrigger();
						}

						if (fireModeSwitch == 3 && ammoCount == 0) {

							pressTrigger();
						}

						// performClick is called so click handling and accessibility still see the
						// tap. fire_tile has no case in onClick, so no click action runs.
						v.performClick();
						break;
					default:
						break;
					}
				}
			}
		// The fire_tile case falls through to here. It is harmless because default only breaks.
		default:
			break;
		}

		return ret;
	}

	/**
	 * On window focus changed.
	 *
	 * @param hasFocus the has focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		screenHeight = getResources().getDisplayMetrics().heightPixels;
		layoutWidth = backgroundLayout.getWidth();
		layoutHeight = backgroundLayout.getHeight();

		float width1 = targetView.getMeasuredWidth();
		float height1 = targetView.getMeasuredHeight();
		// These are the sizes that initAnimations reads. This method must run before animations
		// are rebuilt, so initAnimations in onCreate sees zeros until window focus triggers it
		// again here.
		recoilDistance = (int) (0.0724292f * width1);
		tileWidth = (int) (0.01710364f * width1);
		tileHeight = (int) (0.0600819f * height1);
		baseShift = (int) (0.0924292f * height1);

		// Widths above 481 take the first branch, narrower ones the second.
		if (layoutWidth > 481.0f) {
			slideDistance = (int) (0.0124292f * width1);
			flashScaleX = (int) (0.00710994f * width1);
			flashScaleY = (int) (0.00811241f * height1);
			sparkScale = (int) (0.0028292f * width1);
			sparkDriftX = 0.07210994f * width1;
			sparkDriftY = 0.07210994f * height1;
			smokeScaleStart = 0.00090994f * width1;
		}

		if (layoutWidth <= 481.0f) {
			slideDistance = (int) (0.0174292f * width1);
			flashScaleX = (int) (0.02210994f * width1);
			flashScaleY = (int) (0.02611241f * height1);
			sparkScale = (int) (0.0120292f * width1);
			sparkDriftX = 0.22210994f * width1;
			sparkDriftY = 0.06210994f * height1;
			smokeScaleStart = 0.00470994f * width1;
		}

		// top margins are measured from the top of the vertically centred
		// target view
		smokeWidth = (int) (0.05210994f * width1);
		smokeHeight = (int) (0.03011241f * height1);
		smokeX = (int) (0.411292f * width1);
		// Top margin puts the view relative to the target view, which is assumed vertically
		// centred on the screen. Example: screen 1920, target height 1080 gives (1920 - 1080) / 2
		// = 420, plus 0.375 * 1080 = 405, minus 1, so 824.
		smokeY = (int) ((screenHeight - height1) / 2.0f + 0.3751593f * height1 - 1.0f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (0.071603365f * width1), (int) (0.0265695f * height1));
		params.leftMargin = (int) (0.401292f * width1);
		params.topMargin = (int) ((screenHeight - height1) / 2.0f + 0.381292f * height1 - 1.0f);

		shellView.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				(int) (0.07210994f * width1), (int) (0.04011241f * height1));
		params1.leftMargin = (int) (0.341292f * width1);
		params1.topMargin = (int) ((screenHeight - height1) / 2.0f + 0.3601593f * height1 - 1.0f);

		muzzleView.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				(int) (0.072008f * width1), (int) (0.3000354f * height1));
		params2.leftMargin = (int) (0.4254292f * width1);
		params2.topMargin = (int) ((screenHeight - height1) / 2.0f + 0.3899653f * height1 - 1.0f);

		reloadButton.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				(int) (0.02003364f * width1), (int) (0.0501695f * height1));
		params3.leftMargin = (int) (0.3609182f * width1);
		params3.topMargin = (int) ((screenHeight - height1) / 2.0f + 0.4507627f * height1 - 1.0f);

		triggerView.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				(int) (0.09503364f * width1), (int) (0.3271695f * height1));
		params4.leftMargin = (int) (0.3239182f * width1);
		params4.topMargin = (int) ((screenHeight - height1) / 2.0f + 0.3877627f * height1 - 1.0f);

		fireButton.setLayoutParams(params4);

		// Animations are rebuilt here because the slide, recoil and shift distances have just been
		// measured.
		initAnimations();

		RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) layoutHeight / 9);
		adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bannerContainer.setLayoutParams(adParam);

		RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) layoutHeight / 7);
		bottomParam.addRule(RelativeLayout.ABOVE,
				R.id.admob_banner_container);
		bottomLayout.setLayoutParams(bottomParam);

		RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(
				(int) (0.2026036f * layoutWidth),
				(int) (layoutHeight * 0.15236364f));
		optionsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		optionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		optionsButton.setLayoutParams(optionsParams);

		RelativeLayout.LayoutParams backlayP = new RelativeLayout.LayoutParams(
				(int) (0.1826036f * layoutWidth),
				(int) (0.18236364f * layoutHeight));
		backlayP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backlayP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backlayP);

		RelativeLayout.LayoutParams spareParam = new RelativeLayout.LayoutParams(
				(int) (0.2926037f * layoutWidth),
				(int) (0.14117f * layoutHeight));
		spareParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		reloadIndicator.setLayoutParams(spareParam);

		RelativeLayout.LayoutParams fireModeParam = new RelativeLayout.LayoutParams(
				(int) (layoutWidth * 0.15236364f),
				(int) (layoutHeight * 0.15236364f));
		fireModeParam.addRule(RelativeLayout.LEFT_OF, R.id.options);
		fireModeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fireModeView.setLayoutParams(fireModeParam);

		sparkWidth = (int) (0.11410364f * width1);
		sparkHeight = (int) (0.2200819f * height1);
		sparkX = (int) (0.8077082f * width1);
		sparkY = (int) ((screenHeight - height1) / 2.0f + 0.2600027f * height1 - 1.0f);
		flashWidth = (int) (0.07410364f * width1);
		flashHeight = (int) (0.1700819f * height1);
		flashX = (int) (width1 * 0.8777082f);
		flashY = (int) ((screenHeight - height1) / 2.0f + height1 * 0.3000027f - 1.0f);

		RelativeLayout.LayoutParams paramb = new RelativeLayout.LayoutParams(
				flashWidth, flashHeight);
		paramb.topMargin = flashY;
		paramb.leftMargin = flashX;
		flashView.setLayoutParams(paramb);

	}
}
