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

public class WeaponVariantTwo extends Activity implements View.OnClickListener, View.OnTouchListener {

	//UI references
	private RelativeLayout bottomBar;
	private RelativeLayout recoilLayout;
	private RelativeLayout footerLayout;
	RelativeLayout backgroundLayout;
	RelativeLayout ammoLayout;
	private ImageView leverView;
	ImageView counterView;
	ImageView barrelView;
	private ImageView bulletView;
	ImageView shakeView;
	ImageView flashView;
	ImageView targetImage;
	ImageView pullButton;
	ImageView reloadButton;
	private ImageView ammoSlotView;
	private ImageView modeIcon;
	Button triggerButton;

	//Ad banner view
	private AdView bannerAd;

	//Interstitial ad, loaded when reloading
	private InterstitialAd interstitialAd;

	//Sound pool and vibrator for feedback effects
	private SoundPool fireSoundPool;
	private SoundPool clickSoundPool;
	SoundPool reloadSoundPool;
	SoundPool dropSoundPool;
	private SoundPool explosionSoundPool;
	private Vibrator vibrator;

	//Settings dialog and preferences
	private SettingsDialog dialog;
	private ImageButton settingsButton;
	private ImageButton backButton;
	SharedPreferences prefs;

	//Application context
	Context appContext;

	//Selects which sway animation set is played
	boolean leftSwingActive;

	//Resource identifiers for sounds and backgrounds
	int backgroundRes = R.drawable.konkreetti2;
	private int fireSoundId = 1;
	private int clickSoundId = 1;
	int reloadSoundId = 1;
	int dropSoundId = 1;
	int dropStreamId;

	//Bullet texture resource
	int bulletRes = R.drawable.bullettexture;
	private Bitmap bulletBitmap;

	//Dimensions for bullets
	private int bulletWidth;
	private int bulletHeight;
	int reloadStreamId;

	//Animations for shots and layout transitions
	private RotateAnimation releaseRotate;
	private RotateAnimation pressRotate;
	private TranslateAnimation dropAnim;
	private TranslateAnimation shakeAnim;
	TranslateAnimation slideBackAnim;
	private TranslateAnimation leftTranslate;
	private RotateAnimation leftRotate;
	private TranslateAnimation rightTranslate;
	private RotateAnimation rightRotate;
	private AnimationSet leftSet;
	AnimationSet rightSet;
	TranslateAnimation dropReturnAnim;

	//Animations for ammo counter and bullet movement
	private TranslateAnimation ammoSlotAnim;
	private RotateAnimation puffSpin;
	private TranslateAnimation puffDrift;
	private AnimationSet puffSet;

	//Sizes and timing values for animations
	private int puffWidth;
	private int puffHeight;
	private int puffTopMargin;
	private int puffLeftMargin;
	private long baseDuration = 900L;
	private int swayDuration = 350;
	private int vibrateDuration = 50;
	private int spinDuration = 250;
	private int spinTotalDuration = 500;
	private int driftDuration = 500;
	private int flashWidth;
	private int flashHeight;
	private int flashTopMargin;
	private int flashLeftMargin;
	private int smokeWidth;
	private int smokeHeight;
	private int smokeTopMargin;
	private int smokeLeftMargin;

	//Delay between rapid shots
	Handler fireHandler;
	int tapDelay = 85;
	Runnable fireRunnable;

	//Ammo counters and weapon state
	int ammoCount = 30;
	int adState = 1;

	//Ammo slot layout and sizing constants
	int idStart = 1030;
	int idSlotBase = 1000;
	int idSlotAlt = 1000;
	int rowSize = 30;
	private float mSlideDistance;
	private float mDropDistance;
	private float mSwayDistance;

	//Smoke puff image resource
	private int puffImageRes = R.drawable.smokeeffect;

	//Animation timing value for the pull button
	private int slideDuration = 500;

	boolean unlimitedEnabled;

	//Screen height in pixels
	private int screenHeight;

	boolean isHidden;
	private float layoutWidth;
	private float layoutHeight;

	//Settings read from preferences
	boolean slowMode;
	boolean ammoMode;
	boolean vibrateEnabled;
	boolean isActive;
	boolean smokeEnabled;
	boolean shakeEnabled;
	boolean isArmed;

	//Scaling and distance values for views
	private float flashScaleX;
	private float flashScaleY;
	private float smokeScale;
	private float flashScaleStart;
	private float smokeDistX;
	private float smokeDistY;

	boolean initFlag;

	//Current mode index from toggling mode
	int modeIndex = 1;

	//Indexing smoke frames
	private int frameIndex = 0;

	//Smoke line images cycled per shot
	private final static int[] smokeFrames = {
		R.drawable.shortline,
		R.drawable.smokesideline,
		R.drawable.shortsmokesiteline,
		R.drawable.thickline
	};
	
	/**
	 * Restores lever from pull
	 */
	final void releaseLever() {
		//Rotate lever back to rest
		leverView.startAnimation(releaseRotate);
	}

	//Animate the targeting line
	private void animateView(View view, int shotDelay) {
		shakeAnim.setFillAfter(true);
		shakeAnim.setDuration(shotDelay);
		view.startAnimation(shakeAnim);

		// Listener is set after start, so it applies to this run; it starts the next step after
		// shotDelay.
		shakeAnim.setAnimationListener(new V2DelayedStartListener(this, shotDelay));
	}

	//Clears the repeat fire handler
	static void clearFireHandler(WeaponVariantTwo activity, Handler handler) {
		activity.fireHandler = null;
	}

	//Runs the targeting line animation on the given activity
	static void animateTarget(WeaponVariantTwo activity, View view, int shotDelay) {
		activity.animateView(view, shotDelay);
	}

	//Slides the view back into place
	static void slideBackView(WeaponVariantTwo activity, View view, int duration) {
		activity.slideBackAnim.setDuration(duration);
		activity.slideBackAnim.setFillAfter(true);
		view.startAnimation(activity.slideBackAnim);
		activity.slideBackAnim.setAnimationListener(new V2AnimationEndResetListener(activity));
	}

	//Applies the current background resource
	static void applyBackground(WeaponVariantTwo activity) {
		// Used to reapply a background changed in settings.
		activity.backgroundLayout.setBackgroundDrawable(activity.appContext.getResources().getDrawable(activity.backgroundRes));
	}

	//Initializes and sets up all gun animations
	private void initAnimations() {
		//Initialize lever animations
		releaseRotate = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		releaseRotate.setDuration(40);
		releaseRotate.setFillAfter(true);

		pressRotate = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
		pressRotate.setDuration(40);
		pressRotate.setFillAfter(true);

		leftSet = new AnimationSet(true);
		rightSet = new AnimationSet(true);

		leftTranslate = new TranslateAnimation(0, -mSwayDistance, 0, 0);
		// Rotation angle is a twentieth of the sway distance in degrees, pivoting horizontally at
		// 0.5 absolute pixels.
		leftRotate = new RotateAnimation(0, -mSwayDistance / 20, Animation.ABSOLUTE, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	
		rightRotate = new RotateAnimation(-mSwayDistance / 20, 0, Animation.ABSOLUTE, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		leftSet.addAnimation(leftTranslate);
		leftSet.addAnimation(leftRotate);

		leftSet.setFillAfter(false);
		leftSet.setFillBefore(true);

		rightTranslate = new TranslateAnimation(-mSwayDistance, 0, 0, 0);
		rightSet.addAnimation(rightTranslate);
		rightSet.addAnimation(rightRotate);

		rightSet.setFillAfter(false);
		rightSet.setFillBefore(true);
		// Overshoot tension grows with sway distance, a third of it.
		rightSet.setInterpolator(new OvershootInterpolator(mSwayDistance / 3));

		float drop = mDropDistance;

		shakeAnim = new TranslateAnimation(0, -mSlideDistance, 0, 0);
		slideBackAnim = new TranslateAnimation(-mSlideDistance, 0, 0, 0);
		// Pull button drops twice the drop distance down and a fifth of it sideways; the return
		// animation reverses exactly this.
		dropAnim = new TranslateAnimation(0, drop / 5, 0, drop * 2);
		dropReturnAnim = new TranslateAnimation(drop / 5, 0, drop * 2, 0);

		dropAnim.setDuration(slideDuration);
		dropAnim.setAnimationListener(new V2ButtonStartAnimationListener(this));
		dropAnim.setFillAfter(true);

		dropReturnAnim.setDuration(slideDuration);
		dropReturnAnim.setFillAfter(true);
		dropReturnAnim.setAnimationListener(new V2ResetAnimationListener(this));
	}
	
	//Applies configured speed settings from preferences
	final void applySpeedMode() {
		//Check current mode for speed adjustment
		if (slowMode) {
			//Slow durations
			this.slideDuration = 1200;
			this.swayDuration = 1400;
			this.spinDuration = 1000;
			this.spinTotalDuration = 2000;
			this.driftDuration = 2000;
			this.tapDelay = 340;
			this.baseDuration = 3600;
			this.vibrateDuration = 150;
		} else {
			//Normal speed standard metrics
			this.slideDuration = 500;
			this.swayDuration = 350;
			this.spinDuration = 250;
			this.spinTotalDuration = 500;
			this.driftDuration = 500;
			this.tapDelay = 85;
			this.baseDuration = 900;
			this.vibrateDuration = 50;
		}
	}

	/**
	 * Plays the pull button animation that starts a reload
	 */
	private void pullTrigger() {
		//Disable pull button until animation completes
		pullButton.setClickable(false);

		//Set animation durations
		dropAnim.setDuration(slideDuration);
		dropReturnAnim.setDuration(slideDuration);

		//Play drop animation
		pullButton.startAnimation(dropAnim);

		//Hide reload indicator
		reloadButton.setVisibility(View.INVISIBLE);

		//Clear existing animations
		this.ammoLayout.clearAnimation();

		//Load interstitial on specific gun state only
		if (adState == 2) loadInterstitial();
	}
	
	/**
	 * Spawns a smoke puff in foreground
	 */
	final void spawnSmokePuff() {
		//Random generator for movement and rotation
		Random rand = new Random();

		//Create new smoke puff view
		ImageView dynImageView = new ImageView(this);

		//Set various properties of puff
		RelativeLayout.LayoutParams puffParams;

		puffParams = new RelativeLayout.LayoutParams(
				puffWidth, puffHeight);

		puffParams.leftMargin = puffLeftMargin;
		puffParams.topMargin = puffTopMargin;

		dynImageView.setLayoutParams(puffParams);
		dynImageView.setImageResource(puffImageRes);

		RelativeLayout rly = (RelativeLayout) findViewById(R.id.miniwindow);

		rly.clearDisappearingChildren();
		// At 8 children, views 1 through 6 are removed, keeping the first child and the most
		// recent one.
		if (rly.getChildCount() >= 8 ) {
			rly.clearDisappearingChildren();
			rly.clearAnimation();
			rly.removeViews(1, 6);
		}

		rly.addView(dynImageView);

		//Gather different animations into one final.
		this.puffSet = new AnimationSet(true);

		//Spin animation to make puff rotate
		this.puffSpin = new RotateAnimation(0.0f, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		this.puffSpin.setInterpolator(new AccelerateDecelerateInterpolator());
		this.puffSpin.setDuration(spinDuration);
		this.puffSpin.setRepeatMode(Animation.RESTART);
		// Repeat count is total time over one spin: 500 / 250 = 2 at normal speed, 2000 / 1000 = 2
		// in slow mode.
		this.puffSpin.setRepeatCount((int) (spinTotalDuration / puffSpin.getDuration()));
		puffSet.addAnimation(puffSpin);

		//Drift animation moving the puff down and sideways
		this.puffDrift = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.1f + (rand.nextFloat() / -2),
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1 + rand.nextFloat());

		this.puffDrift.setDuration(driftDuration);

		puffSet.addAnimation(puffDrift);

		puffSet.setFillAfter(true);
		dynImageView.startAnimation(puffSet);

		//Check if smoke is enabled in settings
		if (smokeEnabled) {

			//Second, fading smoke puff
			ImageView dynImageView2 = new ImageView(this);

			RelativeLayout.LayoutParams puffParams2;

			puffParams2 = new RelativeLayout.LayoutParams(
					puffWidth, puffHeight);

			puffParams2.leftMargin = puffLeftMargin;
			puffParams2.topMargin = puffTopMargin;

			dynImageView2.setLayoutParams(puffParams2);

			dynImageView2.setImageResource(R.drawable.smokepuft);

			//Random rotation, only available on API 11+
			if (Build.VERSION.SDK_INT >= 11) dynImageView2.setRotation(rand.nextInt(170) + 50 - 120);

			//Fade out animation
			Animation alpha = new AlphaAnimation(1.0f, 0.0f);

			//Add puff to the container
			rly.addView(dynImageView2);

			//Create a scaling animation
			ScaleAnimation sca = new ScaleAnimation(flashScaleStart / 2, flashScaleX,
					flashScaleStart / 2 , flashScaleY, 
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			// Scale lasts between baseDuration + 1000 and baseDuration + 4299 ms; with the normal
			// 900 ms, 1900 to 5199 ms.
			sca.setDuration( baseDuration + 1000 + rand.nextInt(3300) );

			//Create a transition set
			AnimationSet smokeAset = new AnimationSet(true);

			smokeAset.setInterpolator(new AccelerateInterpolator());

			//Vertical movement of the smoke
			TranslateAnimation smokeSideMove2 = new TranslateAnimation(0, 0, 0, smokeDistY * 3);

			smokeSideMove2.setDuration(baseDuration / 2);
			alpha.setDuration(baseDuration / 3);

			smokeAset.setFillAfter(true);
			// Set duration is half of baseDuration, which overrides the child durations set above
			// in this AnimationSet.
			smokeAset.setDuration(baseDuration - (baseDuration / 2));

			//Add all animations together in set
			smokeAset.addAnimation(sca);
			smokeAset.addAnimation(alpha);
			smokeAset.addAnimation(smokeSideMove2);

			dynImageView2.startAnimation(smokeAset); 
		}
	}

	/**
	 * Consumes ammo from bullet section
	 */
	final void consumeAmmo() {

		//Check if layout exists and reload button hidden
		if (ammoLayout.getChildCount() >= 0) {

			if (reloadButton.getVisibility() == View.INVISIBLE ) {

				//Show the loaded interstitial when almost out of ammo
				if (this.adState == 2 && this.ammoCount <= 2) {
					if (interstitialAd.isLoaded()) interstitialAd.show();
					// Setting adState to -1 ensures the interstitial is shown at most once per
					// cycle, since both this branch and the load in pullTrigger need adState ==
					// 2.
					this.adState = -1;
				}

				int dynId;

				//Check behaviour against current ammo mode
				if (ammoMode) {
					// In this ammo mode every shot fires and the counter is never decremented, so
					// the reload button never appears from firing.
					fireBullet();
				} else {
					if (ammoCount > 0) {
						float toX = 0.0f;
						float toY = 150.0f;
						float fromX = 0.0f;
						float fromY = 0.0f;
						//Animation used for ammo slot removal
						ammoSlotAnim = new TranslateAnimation(fromX, toX, fromY, toY);
						// Slot drop lasts one and a half tap delays: 85 * 2 - 85 / 2 = 170 - 42 =
						// 128 ms at normal speed.
						ammoSlotAnim.setDuration(tapDelay * 2 - tapDelay / 2);
						ammoSlotAnim.setFillAfter(true);

						// Ammo slot views carry ids starting at 1000, so the slot for the last
						// remaining round is ammoCount + 999; with 30 rounds the first shot
						// animates view 1029.
						dynId = this.ammoCount + 1000 - 1;
						this.ammoSlotView = (ImageView) findViewById(dynId);

						// Ids below 1000 mean no slot is left to animate; the shot is still fired
						// either way.
						if (dynId >= 1000) this.ammoSlotView.startAnimation(this.ammoSlotAnim);
						fireBullet();
					}
					//Decrement ammo counter
					--this.ammoCount;
				}
			}

			//Activate reload on specific ammo
			if (this.ammoCount == 0 ) reloadButton.setVisibility(View.VISIBLE);
		}
	}

	//Fire a bullet and display its effects
	private void fireBullet() {
		//Check if smoke effect is enabled
		if (smokeEnabled) {
			// Pre-increment means the first shot uses frame 1, not frame 0; frame 0 is reached
			// only after wrapping past the last index.
			int index = ++ frameIndex; //Iterative array fetch
			if (index >= smokeFrames.length) {
				frameIndex = 0;
				index = 0;
			}
			//Image for this smoke line
			int currentImageRes = smokeFrames[index];

			//Smoke line view
			ImageView newImageView = new ImageView(this); 

			RelativeLayout.LayoutParams dynParams; 

			dynParams = new RelativeLayout.LayoutParams(
					smokeWidth, smokeHeight);  

			dynParams.topMargin = smokeTopMargin;
			dynParams.leftMargin = smokeLeftMargin;
			newImageView.setLayoutParams(dynParams); 

			Random rand = new Random(); 

			//Rotate the smoke image, only available on API 11+
			if (Build.VERSION.SDK_INT >= 11) newImageView.setRotation(rand.nextInt(5) - 1); 
			// This rotation overwrites the one set on the line above, so only a random angle
			// between -179 and 180 degrees takes effect.
			if (Build.VERSION.SDK_INT >= 11) newImageView.setRotation(- (float) (rand.nextInt(360) - 180)); 
			RelativeLayout rly = (RelativeLayout)findViewById(R.id.smokeContainer);  
			newImageView.setImageResource(currentImageRes); 
			rly.addView(newImageView);  

			//Fade out effect
			Animation alpha = new AlphaAnimation(1.0f, 0.0f); 

			//Drift animation for line movement
			TranslateAnimation smokeSideMove = new TranslateAnimation(0, smokeDistX / 2, 0, -smokeDistY); 

			smokeSideMove.setDuration(rand.nextInt(2700) + this.baseDuration); 

			//Set smoke scaling to gradually increase
			ScaleAnimation sca = new ScaleAnimation(0.5f, smokeScale, 0.5f, smokeScale,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f); 

			sca.setDuration(this.baseDuration); 

			//Set for multiple animations group
			AnimationSet smokeAset = new AnimationSet(true); 
			smokeAset.setInterpolator(new AccelerateDecelerateInterpolator()); 

			alpha.setDuration(this.baseDuration / 8); 

			smokeAset.addAnimation(alpha);
			smokeAset.setFillAfter(true); 
			smokeAset.addAnimation(sca);

			smokeAset.setDuration(this.baseDuration);

			smokeAset.addAnimation(smokeSideMove);
			smokeAset.setFillAfter(true); 
			newImageView.startAnimation(smokeAset); 

			//Limit the number of smoke views in the container
			if (rly.getChildCount() >= 15 ) {
				rly.clearDisappearingChildren();
				rly.clearAnimation();
				rly.removeViews(2, 12);
			}
		}

		//Random muzzle flash size
		Random rand2 = new Random(); 

		// Flash length lies in [4, 7), giving scale X in [1, 1.75) and scale Y in [1.33, 2.33).
		float flashLength = rand2.nextFloat() * 3.0f + 4.0f;

		//Scaling is only available on API 11+
		if (Build.VERSION.SDK_INT >= 11) flashView.setScaleX(flashLength / 4.0f);
		if (Build.VERSION.SDK_INT >= 11) flashView.setScaleY(flashLength / 3.0f);	

		flashView.setVisibility(View.VISIBLE); 

		// The flash is shown for only about 20 ms before the hide runnable runs.
		flashView.postDelayed(new V2HideRunnable(this), 20); 

		//Apply animation to recoil layout (animated shot)
		leftTranslate.setDuration(swayDuration / 2);
		leftRotate.setDuration(swayDuration / 2);
		rightTranslate.setDuration(swayDuration );
		// Return rotation runs 150 ms longer than the translate, so the recoil tilt settles after
		// the slide.
		rightRotate.setDuration(swayDuration + 150 );

		if (leftSwingActive) recoilLayout.startAnimation(leftSet);
		else recoilLayout.startAnimation(rightSet);

		// Listeners are replaced on every shot; the listener on the left set receives the recoil
		// layout so it can continue the sway.
		leftSet.setAnimationListener(new V2RepeatingAnimationListener(this, recoilLayout));
		rightSet.setAnimationListener(new ScreenAnimListener(this));

		//Smoke puff for older API versions
		if (Build.VERSION.SDK_INT <= 15 ) this.spawnSmokePuff();

		//Animate the targeting line
		int totalDelay = (tapDelay - tapDelay / 3 ); 
		animateView(this.barrelView, totalDelay);

		//Play gunshot sound
		fireSoundPool.play(fireSoundId, 1.0f, 1.0f, 0, 0, 1.0f);

		//Check vibration setting and vibrate
		if( vibrateEnabled ) {
			vibrator.vibrate(vibrateDuration);
		}
	}

	/**
	 * Loads the interstitial ad
	 */
	private void loadInterstitial() {
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		interstitialAd.loadAd(adRequest);
	}

	//Helper to handle trigger button animation group
	final void playShakeAnim() {
		TranslateAnimation shake = new TranslateAnimation(0, -mSlideDistance, 0, 0);
		TranslateAnimation slideBack = new TranslateAnimation(-mSlideDistance, 0, 0, 0);

		// Shift by 2 multiplies by four: at 85 ms the shake lasts 340 ms and the slide back 340 +
		// 28 = 368 ms.
		slideBack.setDuration((tapDelay << 2) + tapDelay / 3);
		shake.setDuration(tapDelay << 2);

		slideBack.setFillAfter(true);
		shake.setFillAfter(true);

		shakeView.startAnimation(shake);
		// Slide back is posted to start exactly when the shake ends.
		shakeView.postDelayed(new ScreenSlideRunnable(this, slideBack), tapDelay << 2);
	}

	//Layout bullets base on counter
	public final void layoutBullets(int ammoCount, int imageRes) {

		int ammo = ammoCount, count = rowSize, belowId;

		//Number of rows and size of the partial row
		int calcRows = (ammo / count);
		// Rows of rowSize bullets; 30 rounds give one full row with remainder 0, 45 would give one
		// row only, because the partial row is counted just when calcRows reaches it.
		int remainder = (ammo % count);

		float imageWidth = targetImage.getMeasuredWidth();
		float layWidth = backgroundLayout.getMeasuredWidth();

		//Hide the reload button while bullets are laid out
		reloadButton.setVisibility(View.INVISIBLE);

		float imageHeight = targetImage.getMeasuredHeight();

		int bulletId;

		//Smaller bullets on wide layouts
		if (layWidth >= 1200) {
			this.bulletWidth = (int) (imageWidth * 0.01310364f);
			this.bulletHeight = (int) (imageHeight * 0.1100819f);
			bulletId = 1000;
			belowId = R.id.aimtarget;
		} else {
			this.bulletWidth = (int) (imageWidth * 0.02010364f);
			this.bulletHeight = (int) (imageHeight * 0.1800819f);
			bulletId = 1000;
			belowId = R.id.aimtarget;
		}

		while (calcRows > 0) {
			count = rowSize;

			boolean lastRow = (calcRows == 1);
			boolean adjustRow = (remainder != 0);

			//Shorten the last row to the remainder
			if (lastRow & adjustRow ) {
				count = Math.min(count, remainder);
			}

			//Create the bullets of this row
			for (int i = 0; i < count; ++i) {
				this.bulletView = new ImageView(this);

				bulletView.setId(bulletId);
				bulletView.setImageBitmap(bulletBitmap);

				RelativeLayout.LayoutParams rlp;

				//Gets the height and width received
				rlp = new RelativeLayout.LayoutParams(bulletWidth, bulletHeight);

				//Keep the image aspect ratio
				this.bulletView.setAdjustViewBounds(true);

				// First bullet of each row is pinned to the left edge; the rest chain rightwards.
				if (i == 0) {
					//Align bullet to parent
					rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				} else {
					//Align bullet to ID
					rlp.addRule(RelativeLayout.RIGHT_OF, this.bulletView.getId()-1);
				}
				rlp.addRule(RelativeLayout.BELOW, belowId);

				bulletView.setLayoutParams(rlp);
				ammoLayout.addView(bulletView);
				++bulletId; //Increment bullet ID for next assignment
			}
			--calcRows;
			// The next row is placed below the last bullet of the row just built.
			belowId = (bulletId - 1);
		}
	}

	@Override
	public void onClick(View view) {
		switch( view.getId() ) {
		case R.id.reloadbutton:
			//Check reload button visibility and trigger pull
			if (reloadButton.getVisibility() == View.VISIBLE) pullTrigger();
			break;
		case R.id.settings2:
			//Create settings dialog
			dialog = new SettingsDialog(this, R.style.cust_dialog);
			dialog.show();

			// Listener is attached after show(); settings are applied when the dialog is
			// dismissed.
			dialog.setOnDismissListener(new V2SettingsDismissListener(this));

			break;

		case R.id.wicon:
			//Toggle between mode indices
			switch (modeIndex) {
			// Mode index cycles 1, 2, 3, 1 with a matching icon.
			case 1: modeIndex = 2;
			  modeIcon.setImageResource(R.drawable.mod2);
			  break;
			case 2: modeIndex = 3;
			  modeIcon.setImageResource(R.drawable.mod3);
			  break;
			case 3: modeIcon.setImageResource(R.drawable.mod1);
			  modeIndex = 1;
			  break;
			}
			break;

		case R.id.topbutton:
			pullTrigger();
			break;

		case R.id.backButton:
			//Return to the previous screen
			super.onBackPressed();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Open main layout
		setContentView(R.layout.wpn_layout_specops);

		//Application context for resources and preferences
		appContext = getApplicationContext();

		bottomBar = (RelativeLayout) findViewById(R.id.bottombar);

		//Create ad banner view
		bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.SMART_BANNER);
		bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		//Build the ad request
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		//Load the banner ad
		bannerAd.loadAd(adRequest);

		//Banner ad bottom
		bottomBar.addView(bannerAd);

		//Create interstitial ad at startup
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		loadInterstitial();

		backButton = (ImageButton) findViewById(R.id.backButton);

		backButton.setOnClickListener(this);
		counterView = (ImageView) findViewById(R.id.counterDigits);
		shakeView = (ImageView) findViewById(R.id.shakeView);

		//Instantiate sound pools
		fireSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		clickSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		reloadSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		dropSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		explosionSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		//Swing flag
		leftSwingActive = true;
		barrelView = (ImageView) findViewById(R.id.aimingTriangle);

		//Load sounds
		fireSoundId = fireSoundPool.load(this, R.raw.amb_pistol_02, 1);
		clickSoundId = clickSoundPool.load(this, R.raw.amb_dry_gun, 1);
		reloadSoundId = reloadSoundPool.load(this, R.raw.amb_pistol_reload, 1);
		dropSoundId = dropSoundPool.load(this, R.raw.amb_dud, 1);

		explosionSoundPool.load(this, R.raw.amb_explosion, 1);

		modeIcon = (ImageView) findViewById(R.id.wicon);

		//Initialize vibrator
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		getSystemService(Context.AUDIO_SERVICE);

		//Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Layout holding the ammo slots
		ammoLayout = (RelativeLayout) findViewById(R.id.weapontexture);

		//Define clicklistener buttons
		pullButton = (ImageView) findViewById(R.id.topbutton);
		targetImage = (ImageView) findViewById(R.id.aimtarget);
		leverView = (ImageView) findViewById(R.id.lever);
		triggerButton = (Button) findViewById(R.id.buttontwo);

		//Decode the bullet texture
		bulletBitmap = BitmapFactory.decodeResource(appContext.getResources() , bulletRes);

		//Load the font asset
		Typeface.createFromAsset(appContext.getAssets(), "FONTS/FONT.otf");

		reloadButton = (ImageView) findViewById(R.id.reloadbutton);

		flashView = (ImageView) findViewById(R.id.flash);
		recoilLayout = (RelativeLayout) findViewById(R.id.recoilSway);	
		bottomBar = (RelativeLayout) findViewById(R.id.bottombar);

		backgroundLayout = (RelativeLayout) findViewById(R.id.weapontexture2);
		footerLayout = (RelativeLayout) findViewById(R.id.footer);

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		settingsButton = (ImageButton) findViewById(R.id.settings2);

		//Apply the saved background
		backgroundRes = prefs.getInt("BackInt", R.drawable.konkreetti2);
		backgroundLayout.setBackgroundDrawable(appContext.getResources().getDrawable(backgroundRes));

		settingsButton.setOnClickListener(this);
		triggerButton.setOnTouchListener(this);
		triggerButton.setOnClickListener(this);
		modeIcon.setOnClickListener(this);
		pullButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);

		//Read settings from preferences
		slowMode = prefs.getBoolean("slow", false);
		ammoMode = prefs.getBoolean("ammo", false);
		vibrateEnabled = prefs.getBoolean("vibrate", false);
		prefs.getBoolean("shake", false);
		smokeEnabled = prefs.getBoolean("smokebool", true);

		// Animations are built here with distances still zero and rebuilt in onWindowFocusChanged
		// once sizes are measured.
		initAnimations();

		//Runnable used for repeated firing
		fireRunnable   = new V2RepeatTask(this);

		//Check for modes and set durations
		applySpeedMode();

		//Temporarily disable trigger to allow animations and dimensions to load
		triggerButton.setClickable(false);

		//Post runnable with delay for layout to initialize
		targetImage.postDelayed(new ScreenResetRunnable(this), 500);
	}

	@Override
	protected void onDestroy() {
		bannerAd.destroy();
		super.onDestroy();

		// Bitmap is recycled only when decoding produced one.
		if (null != bulletBitmap) bulletBitmap.recycle();
		fireSoundPool.release();
		clickSoundPool.release();
		reloadSoundPool.release();
		dropSoundPool.release();
		explosionSoundPool.release();
	}

	@Override
	protected void onPause() {
		super.onPause();

		fireSoundPool.autoPause();
		clickSoundPool.autoPause();
		reloadSoundPool.autoPause();
		dropSoundPool.autoPause();
		explosionSoundPool.autoPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fireSoundPool.autoResume();
		clickSoundPool.autoResume();
		reloadSoundPool.autoResume();
		dropSoundPool.autoResume();
		explosionSoundPool.autoResume();
	}

	/**
	 * Handles touch events for trigger simulation
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumed = false;
		switch(view.getId()) {
		case R.id.buttontwo:
			//Only react while the trigger is clickable
			if (triggerButton.isClickable()) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					//Check for existing handler
					if (fireHandler != null) {
						// A non-null handler means a press is already in progress, so a second
						// ACTION_DOWN is ignored and the event reported consumed.
						consumed = true;
						break;
					}
					//Initialize repeat handler
					else fireHandler = new Handler();
					
					//Play empty click when out of ammo, before this press fires
					if (ammoCount == 0) clickSoundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					
					//Run action based on current mode
					switch (modeIndex) {
					//Mode 1: start the fire runnable
					case 1: fireHandler.postDelayed(fireRunnable, tapDelay);
					  break;
					  
					case 2: consumeAmmo();
					  break;
					  
					  //Mode 3: delayed task while ammo remains
					case 3: if (ammoCount > 0) {
						// Mode 3 disables the trigger while its delayed loop task runs, which
						// blocks further touches until it is re-enabled.
						triggerButton.setClickable(false);
						triggerButton.postDelayed(new V2LoopTask(this), tapDelay);
					}
					   break;
					}

					
					//Execute pull lever animation
					leverView.startAnimation(pressRotate);
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// An up or cancel without a matching down is consumed and nothing else happens.
					if (fireHandler == null) {
						consumed = true;
						break;
					}
					
					//Stop repeated firing
					fireHandler.removeCallbacks(fireRunnable);
					
					fireHandler = null;
					
					//Release the lever
					if (modeIndex != 3) releaseLever();
					if (modeIndex == 3 && ammoCount == 0) releaseLever();
					
					// performClick keeps click handling and accessibility working, since this
					// listener handles the raw touch.
					view.performClick();
				}
			}
			break;
		}

		// Returns true only for the ignored duplicate down or orphan up; otherwise the button
		// handles the event too.
		return consumed;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		//Check for screen dimensions
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		//Background layout dimensions
		layoutWidth = backgroundLayout.getWidth();
		layoutHeight = backgroundLayout.getHeight();

		float imageX = targetImage.getMeasuredWidth();
		float measureHeight = targetImage.getMeasuredHeight();

		// Distances are cast to int, so they are whole pixels derived from the measured target
		// image size.
		mSlideDistance = (int) (imageX * 0.0824292f);
		this.bulletWidth = (int) (imageX * 0.01710364f);
		this.bulletHeight = (int) (measureHeight * 0.0600819f);
		mDropDistance = (int) (measureHeight * 0.0924292f);

		//Wide layouts (above 481 px)
		if (layoutWidth > 481) {
			//Swaying distances and lengths
			mSwayDistance = (int) (imageX * 0.0124292f);

			//Smoke effect body lengths
			flashScaleX = (int) (imageX * 0.00710994f);
			flashScaleY = (int) (measureHeight * 0.00811241f);

			smokeScale = (int) (imageX * 0.0028292f);
			smokeDistX = imageX * 0.07210994f;
			smokeDistY = measureHeight * 0.07210994f;
			flashScaleStart = imageX * 0.00090994f;
		}

		//Narrow layouts
		if (layoutWidth <= 481) {
			//Swaying distances and lengths
			mSwayDistance = (int) (imageX * 0.0174292f);

			//Smoke effect body lengths
			flashScaleX = (int) (imageX * 0.02210994f);
			flashScaleY = (int) (measureHeight * 0.02611241f);

			smokeScale = (int) (imageX * 0.0120292f);
			smokeDistX = imageX * 0.22210994f;
			smokeDistY = measureHeight * 0.06210994f;
			flashScaleStart = imageX * 0.00470994f;
		}

		//Smoke puff images and positions in model
		puffWidth = (int) (imageX * 0.05210994f);
		puffHeight = (int) (measureHeight * 0.03011241f);

		puffLeftMargin = (int) (imageX * 0.411292f);
		// Vertical positions assume the target image is centered on screen: half the leftover
		// height plus a fraction of the image height, minus one pixel.
		puffTopMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.3751593f - 1);

		//Targeting line view
		RelativeLayout.LayoutParams rlp3;
		rlp3 = new RelativeLayout.LayoutParams(
				(int) (imageX * 0.071603365f) , (int) (measureHeight * 0.0265695f) );
		rlp3.leftMargin = (int) (imageX * 0.400092f);
		rlp3.topMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.370292f - 1);
		barrelView.setLayoutParams(rlp3);

		//Counter view
		RelativeLayout.LayoutParams rlp2;
		rlp2 = new RelativeLayout.LayoutParams(
				(int) (imageX * 0.07910994f), (int) (measureHeight * 0.04111241f));
		rlp2.leftMargin = (int) (imageX * 0.391292f); 
		rlp2.topMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.3601593f - 1);
		counterView.setLayoutParams(rlp2);

		//--> Pull button
		rlp2 = new RelativeLayout.LayoutParams(
				(int) (imageX * 0.090008f), (int) (measureHeight * 0.3000354f));
		rlp2.leftMargin = (int) (imageX * 0.4064292f);
		rlp2.topMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.4299653f - 1);
		pullButton.setLayoutParams(rlp2);

		//--> Shake view
		RelativeLayout.LayoutParams rlp6;
		rlp6 = new RelativeLayout.LayoutParams(
				(int) (imageX * 0.10010994f), (int) (measureHeight * 0.02411241f));
		rlp6.leftMargin = (int) (imageX * 0.2974292f);
		rlp6.topMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.3471593f - 1);
		shakeView.setLayoutParams(rlp6);

		//--> Lever view
		RelativeLayout.LayoutParams rlp;
		rlp = new RelativeLayout.LayoutParams(
				(int) (imageX * 0.02003364f), (int) (measureHeight * 0.0551695f));
		rlp.leftMargin = (int) (imageX * 0.36691818f);
		rlp.topMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.4557627f - 1);
		leverView.setLayoutParams(rlp);

		//--> Trigger button (touch area)
		RelativeLayout.LayoutParams rlp5;
		rlp5 = new RelativeLayout.LayoutParams(
				(int) (imageX * 0.09503364f), (int) (measureHeight * 0.3271695f));
		rlp5.leftMargin = (int) (imageX * 0.3139182f);
		rlp5.topMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.3877627f - 1);
		triggerButton.setLayoutParams(rlp5);

		//Rebuild animations with the measured sizes
		initAnimations();

		//Set layout range for bottom advertisement bar
		RelativeLayout.LayoutParams rlp7 = new RelativeLayout.LayoutParams (
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) layoutHeight / 9);
		// Bottom bar takes one ninth of the layout height and the footer above it one seventh.
		rlp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(rlp7);

		RelativeLayout.LayoutParams rlp8 = new RelativeLayout.LayoutParams (
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) layoutHeight / 7);
		rlp8.addRule(RelativeLayout.ABOVE, R.id.bottombar);

		footerLayout.setLayoutParams(rlp8);

		//Settings button
		RelativeLayout.LayoutParams rlp9 = new RelativeLayout.LayoutParams 
				((int) (layoutWidth * 0.2026036f),
						(int) (layoutHeight * 0.15236364f) );
		rlp9.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		settingsButton.setLayoutParams(rlp9);

		//Back button at top left
		RelativeLayout.LayoutParams rlp10 = new RelativeLayout.LayoutParams 
				((int) (layoutWidth * 0.1826036f),
						(int) (layoutHeight * 0.18236364f) );
		rlp10.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(rlp10);

		//Reload button at the left
		RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams 
				((int) (layoutWidth * 0.2926037f),
						(int) (layoutHeight * 0.14117f) );
		rlp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		reloadButton.setLayoutParams(rlp11);

		RelativeLayout.LayoutParams rlp12 = new RelativeLayout.LayoutParams 
				((int) (layoutWidth * 0.15236364f) , (int) (layoutHeight * 0.15236364f) );
		rlp12.addRule(RelativeLayout.LEFT_OF, R.id.settings2);
		rlp12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		modeIcon.setLayoutParams(rlp12);

		//Smoke line size and position
		smokeWidth = (int) (imageX * 0.11410364f);
		smokeHeight = (int) (measureHeight * 0.2200819f);
		smokeTopMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.2600027f - 1);
		smokeLeftMargin = (int) (imageX * 0.8077082f);

		//Muzzle flash size and position
		flashWidth = (int) (imageX * 0.07410364f);
		flashHeight = (int) (measureHeight * 0.1700819f);
		flashLeftMargin = (int) (imageX * 0.8777082F);	
		flashTopMargin = (int) ((screenHeight - measureHeight) / 2 + measureHeight * 0.3000027f - 1);	
		
		//Apply flash layout
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams (flashWidth, flashHeight);
		relLayoutParams.topMargin = flashTopMargin;
		relLayoutParams.leftMargin = flashLeftMargin;

		flashView.setLayoutParams(relLayoutParams);
	}
}
