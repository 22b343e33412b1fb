/*
 * Hosts the weapon pager screen. onCreate attaches a banner ad, preloads an interstitial, wires
 * the three footer texts to onClick and posts pager setup half a second later. Sizes do not come
 * from the layout: each onWindowFocusChanged rebuilds the header, ad bar, pager and text params as
 * fractions of gameLayer's current size. onPause and onResume share pauseCount to pace the
 * interstitial, and onStart hands the activity to PromptDialog.
 */
package com.obvevik.ultimateweapons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class MainActivity extends Activity implements View.OnClickListener {

	WeaponPagerAdapter pagerAdapter;
	ViewPager mPager;
	/**
	 * Read from the pager right after new params are set, so they hold the size of the last
	 * finished layout, not the new one.
	 */
	int frameWidth, frameHeight;
	ImageButton buttonLeft, buttonCenter, buttonRight, buttonExtra, buttonMore;
	Context context;
	

	private SharedPreferences prefs;
	private TextView moreAppsText, shareText, developerText;

	private Typeface fonty;

	private RelativeLayout gameLayer, adLayer,headerLayer,subLayer;
	/**
	 * gameLayer's width and height in pixels, zero until it has been laid out.
	 */
	private float widthValue, heightValue;
	
	private String packageNameValue;
	private String msgSubject, msgHeader, msgFooter;




	/**
	 * Picks the action by the clicked view's id; a view with any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		String link =null;

		switch (v.getId()) {

		case R.id.center:
			
			
			
			// Joined with no separator, so any spacing must come from the string resources.
			String msgText= msgHeader + msgFooter+packageNameValue;
			
			Intent shareMe = new Intent(Intent.ACTION_SEND);
			shareMe.setType("text/plain");
			shareMe.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
			shareMe.putExtra(Intent.EXTRA_TEXT, msgText);
			startActivity(Intent.createChooser(shareMe, "Share"));
			break;

		case R.id.right:

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
			startActivity(intent);
			break;
			
			
		case R.id.left2:
			
			 // The developer page is the publisher's, the same one More apps searches.
			 link = "https://play.google.com/store/apps/developer?id=ExampleStudio";
			 // Reuses intent from the right case, since a switch shares one scope; this case
			 // assigns it instead of declaring it.
			 intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
			
			break;
		}
	}

			
	private com.google.android.gms.ads.AdView adView;
	private com.google.android.gms.ads.InterstitialAd interstitial;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPager = (ViewPager) findViewById(R.id.pager);

		context = MainActivity.this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		findViewById(R.id.framing_layout);
		adLayer = (RelativeLayout) findViewById(R.id.footer_layout);
		
		adView = new com.google.android.gms.ads.AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	    
	    // The emulator is registered as a test device, so it gets test banners.
	    AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    adView.loadAd(request);
	    adLayer.addView(adView);
		
		interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		
		AdRequest request2 = new AdRequest.Builder().build();
		// Loaded here so it can be ready by the third resume.
		interstitial.loadAd(request2);
		Log.e("Interstitial", "msg"); 
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		findViewById(R.id.framing_layout);
		// createFromAsset throws when the asset is missing, so the font must ship under FONTS.
		fonty = Typeface.createFromAsset(context.getAssets(), "FONTS/FONT.otf");
		gameLayer = (RelativeLayout) findViewById(R.id.mainLayer);
		adLayer = (RelativeLayout) findViewById(R.id.footer_layout);
		headerLayer = (RelativeLayout) findViewById(R.id.header_layout3);
		int oldResource = prefs.getInt("BackInt", R.drawable.tracer1);
		
		// Despite the view ids, the More apps text sits on the left and the developer text on the
		// right, per the layout rules below.
		moreAppsText = (TextView) findViewById(R.id.right);
		shareText = (TextView) findViewById(R.id.center);
		developerText = (TextView) findViewById(R.id.left2);
		subLayer = (RelativeLayout) findViewById(R.id.subLayer);
		
		moreAppsText.setTextColor(context.getResources().getColor(R.color.white));
		shareText.setTextColor(context.getResources().getColor(R.color.white));
		developerText.setTextColor(context.getResources().getColor(R.color.white));
		
		// Only the More apps text is held to two lines.
		moreAppsText.setLines(2);
		moreAppsText.setTypeface(fonty);
		shareText.setTypeface(fonty);
		developerText.setTypeface(fonty);
		
		// All three go to this activity's onClick, which tells them apart by view id.
		shareText.setOnClickListener(this);
		developerText.setOnClickListener(this);
		moreAppsText.setOnClickListener(this);
		
		
		// Needed before any click, since the share text ends with it.
		packageNameValue = this.getApplicationContext().getPackageName();
		
		// The pager itself is set up by PagerInitTask, run on the UI thread 500 ms later.
		mPager.postDelayed(new PagerInitTask(this), 500L);
			
		// Loaded after the listeners, yet in time: no click can run before onCreate returns on
		// this same thread.
		msgSubject = this.getApplicationContext().getString(R.string.shareSubject);
		msgHeader = this.getApplicationContext().getString(R.string.shareIntro);
		msgFooter = this.getApplicationContext().getString(R.string.shareAward);


	}
	
	// Counts pauses; the interstitial is shown on the third return
	private int pauseCount = 0;


	@Override
	protected void onPause() {
		super.onPause();
		pauseCount++;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the third return the ad is shown if ready; resetting to -2 makes the next show take
		// five more pauses.
		if(pauseCount == 3){
			if(interstitial.isLoaded()){
				interstitial.show();
				// A shown ad is used up, so the next one is requested at once.
				interstitial.loadAd(new AdRequest.Builder().build());
			}
			// Resets even when no ad was loaded, so a missed chance waits the full cycle.
			pauseCount = -2;
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity's own teardown.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// trackStart is called before showPrompt on each start.
		com.renvenix.dialog.PromptDialog.trackStart(this);
		com.renvenix.dialog.PromptDialog.showPrompt(this);

		
		
	}

	/**
	 * hasFocus is ignored, so the layout below is rebuilt both when focus is gained and when it is
	 * lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		
		widthValue = gameLayer.getWidth();
		heightValue = gameLayer.getHeight();

		int heightPixels = getResources().getDisplayMetrics().heightPixels;
			


		// Title bar
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((int) heightValue / 10.5));
		// The height above casts heightValue to int, divides by 10.5 as a double and truncates,
		// e.g. 1920 gives 182.
		rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rl1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		headerLayer.setLayoutParams(rl1);

		//Sub Layer
		RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Takes the whole area below the header, down to the parent's bottom.
		rl4.addRule(RelativeLayout.BELOW, R.id.header_layout3);
		subLayer.setLayoutParams(rl4);
		
		
		// Ad bar
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((int) heightValue / 9.5));
		// Its height is heightValue / 9.5, e.g. 1920 gives 202.
		rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLayer.setLayoutParams(rl2);

		// Pager
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((int) heightValue / 1.6));
		rl3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// Its height is heightValue / 1.6, e.g. 1920 gives 1200; it is pinned to the top and
		// placed above the ad bar.
		rl3.addRule(RelativeLayout.ABOVE, R.id.footer_layout);
		mPager.setLayoutParams(rl3);

		// Left
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) widthValue / 3, (int) ((int) heightValue / 10.5));
		// Each footer text is a third of the width, e.g. 1080 gives 360, and as tall as the
		// header.
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		moreAppsText.setLayoutParams(param);

		// Right
		param = new RelativeLayout.LayoutParams((int) widthValue / 3,
				(int) ((int) heightValue / 10.5));
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		developerText.setLayoutParams(param);

		// Center
		param = new RelativeLayout.LayoutParams((int) widthValue / 3,
				(int) ((int) heightValue / 10.5));
		param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		shareText.setLayoutParams(param);
	
		frameWidth = mPager.getWidth();
		frameHeight = mPager.getHeight();
		
		
		// setTextSize takes scaled pixels. A width of 1080 gives 36 for two texts and about 29.2
		// for More apps, and 1440 gives 18 and about 16.6.
		if (widthValue > 1300) {
			developerText.setTextSize(widthValue * 1.0f / 80f);
			shareText.setTextSize(widthValue * 1.0f / 80f);
			moreAppsText.setTextSize(widthValue * 1.0f / 87f);
		} else {
			developerText.setTextSize(widthValue * 1.0f / 30f);
			shareText.setTextSize(widthValue * 1.0f / 30f);
			moreAppsText.setTextSize(widthValue * 1.0f / 37f);
		}

		// Overrides the branch above from 1900 up, e.g. 1900 gives 19 and about 17.8.
		if (widthValue >= 1900) {
			developerText.setTextSize(widthValue * 1.0f / 100f);
			shareText.setTextSize(widthValue * 1.0f / 100f);
			moreAppsText.setTextSize(widthValue * 1.0f / 107f);
		}
	}
}
