/*
 * Settings dialog with four on/off toggles (ammo, slow, vibrate, smoke) and three theme buttons,
 * all saved to the default SharedPreferences. The constructor inflates the layout, reads the
 * stored flags into fields and paints each toggle to match. onClick flips a field, swaps its image
 * and commits the new value at once, while the theme buttons write a resource id under BackInt.
 * onWindowFocusChanged rebuilds the layout params of the banner, scroll view, buttons and labels
 * from the content layout's measured size and the screen height.
 */
package com.obvevik.ultimateweapons;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Registered as the click listener of every toggle, every theme button and the close area, so a
 * single onClick dispatches them all by view id.
 */
public final class SettingsDialog extends Dialog
        implements
        android.view.View.OnClickListener {
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it with the
	 * application context; resources, the font and the toast are all taken from it.
	 */
	private static Context appContext;
	private SharedPreferences prefs;
	private Typeface    typeface;
	
	/**
	 * In-memory copies of the stored toggles; onClick reads them to choose the new state, so they
	 * must stay in step with the button images and the stored values.
	 */
	private boolean     slowEnabled;
	private boolean     ammoEnabled;
	private boolean     vibrateEnabled;
	private boolean     smokeEnabled;
	private RelativeLayout contentLayout;
	private RelativeLayout closeLayout;
	private RelativeLayout frameLayout;
	private ImageView   bannerImage;
	private Toast       toast;
	private ScrollView  scrollView;
	private ImageButton ammoButton;
	private ImageButton slowButton;
	private ImageButton vibrateButton;
	private ImageButton smokeButton;
	private ImageButton themeButton1;
	private ImageButton themeButton2;
	private ImageButton themeButton3;
	private TextView itemLabel1;
	private TextView itemLabel2;
	private TextView itemLabel3;
	private TextView itemLabel4;
	private TextView itemLabel5;
	private TextView headerText;
	
	

	/**
	 * The dialog style is always R.style.dialog; the theme argument is not read.
	 */
	public SettingsDialog( Context context, int theme ) {
		super( context, R.style.dialog );

		// Must come before the findViewById calls below, which look up views in this inflated
		// layout.
		setContentView( R.layout.settings_dialog );

		contentLayout = (RelativeLayout)findViewById( R.id.dialogLayout );
		closeLayout   = (RelativeLayout)findViewById( R.id.closeRel );
		frameLayout   = (RelativeLayout)findViewById( R.id.itemRel );
		
		// Typeface.createFromAsset below throws if the asset path does not exist.
		appContext            = getContext().getApplicationContext();
		prefs                 = PreferenceManager.getDefaultSharedPreferences( appContext );
		//FONT FROM ASSETS
		typeface = Typeface.createFromAsset(appContext.getAssets(),"FONTS/FONT.otf");
		
		//WEAPON CONFIG //True=ON
		prefs.getBoolean( "unlimited", false );
		// A missing key reads as off for slow, ammo and vibrate, and as on for smokebool.
		slowEnabled           = prefs.getBoolean( "slow", false );
		ammoEnabled           = prefs.getBoolean( "ammo", false );
		vibrateEnabled        = prefs.getBoolean( "vibrate", false );
		prefs.getBoolean( "shake", false );
		smokeEnabled          = prefs.getBoolean( "smokebool", true );

		prefs.getInt("BackInt", R.drawable.back_theme);
		prefs.getInt("BackInt", R.drawable.back_theme);
		
		
		scrollView = (ScrollView)findViewById( R.id.scrollView1 );

		itemLabel1 = (TextView)findViewById( R.id.itemLab1 );
		itemLabel2 = (TextView)findViewById( R.id.itemLab2 );
		itemLabel3 = (TextView)findViewById( R.id.itemLab3 );
		itemLabel4 = (TextView)findViewById( R.id.itemLab4 );
		itemLabel5 = (TextView)findViewById( R.id.itemLab5 );
		itemLabel1.setTextColor(appContext.getResources().getColor(R.color.label_text));
		itemLabel2.setTextColor(appContext.getResources().getColor(R.color.label_text));
		itemLabel3.setTextColor(appContext.getResources().getColor(R.color.label_text));
		itemLabel4.setTextColor(appContext.getResources().getColor(R.color.label_text));
		itemLabel5.setTextColor(appContext.getResources().getColor(R.color.label_text));
		itemLabel1.setTypeface(typeface);
		itemLabel2.setTypeface(typeface);
		itemLabel3.setTypeface(typeface);
		itemLabel4.setTypeface(typeface);
		itemLabel5.setTypeface(typeface);

		headerText = (TextView)findViewById( R.id.headerLabel );

		ammoButton      = (ImageButton)findViewById( R.id.ammoBut );
		slowButton      = (ImageButton)findViewById( R.id.slowBut );
		vibrateButton   = (ImageButton)findViewById( R.id.vibrateBut );
		smokeButton     = (ImageButton)findViewById( R.id.smokeBut );
		themeButton1     = (ImageButton)findViewById( R.id.themeBut1 );
		themeButton2     = (ImageButton)findViewById( R.id.themeBut2 );
		themeButton3    = (ImageButton)findViewById( R.id.themeBut3 );
		

		ammoButton.setOnClickListener( this );
		slowButton.setOnClickListener( this );
		vibrateButton.setOnClickListener( this );
		smokeButton.setOnClickListener( this );
		themeButton1.setOnClickListener( this );
		themeButton2.setOnClickListener( this );
		themeButton3.setOnClickListener( this );

		bannerImage  = (ImageView)findViewById( R.id.bannerView );

		closeLayout.setOnClickListener( this );

		// Each toggle's starting image follows its stored flag: on shows toggle_on, off shows
		// toggle_off.
		if( !ammoEnabled ) {
			ammoButton.setImageResource( R.drawable.toggle_off );
		}
		else {
			ammoButton.setImageResource( R.drawable.toggle_on );
		}

		if( !slowEnabled ) {
			slowButton.setImageResource( R.drawable.toggle_off );
		}
		else {
			slowButton.setImageResource( R.drawable.toggle_on );
		}

		if( !vibrateEnabled ) {
			vibrateButton.setImageResource( R.drawable.toggle_off );
		}
		else {
			vibrateButton.setImageResource( R.drawable.toggle_on );
		}

		if( !vibrateEnabled ) {
			vibrateButton.setImageResource( R.drawable.toggle_off );
		}
		else {
			vibrateButton.setImageResource( R.drawable.toggle_on );
		}

		if( !smokeEnabled ) {
			smokeButton.setImageResource( R.drawable.toggle_off );
		}
		else {
			smokeButton.setImageResource( R.drawable.toggle_on );
		}
	}

	/**
	 * Cancels the smoke warning first so it does not stay on screen after the dialog closes. toast
	 * stays null until smoke has been switched on in this dialog.
	 */
	public final void dismiss() {
		if( toast != null )
			toast.cancel();

		super.dismiss();
	}

	/**
	 * Each toggle case flips its field, swaps the image and saves the new value with commit(),
	 * which writes synchronously before returning. getDefaultSharedPreferences(getContext()) opens
	 * the same default file as prefs, so the next dialog's constructor sees these writes.
	 */
	public final void onClick( View view ) {
		switch( view.getId() ) {
			case R.id.closeRel :
				dismiss();
				break;
			case R.id.ammoBut :
				if( !ammoEnabled ) {
					ammoButton.setImageResource( R.drawable.toggle_on );
					ammoEnabled = true;
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "ammo", true ).commit();

				}
				else {
					ammoButton.setImageResource( R.drawable.toggle_off );
					ammoEnabled = false;
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "ammo", false ).commit();
				}
				break;
			case R.id.slowBut :
				if( !slowEnabled ) {
					slowEnabled = true ;
					slowButton.setImageResource( R.drawable.toggle_on );
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "slow", true ).commit();
				}
				else {
					slowEnabled = false;
					slowButton.setImageResource( R.drawable.toggle_off );
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "slow", false ).commit();
				}
				break;
			case R.id.vibrateBut :
				if( !vibrateEnabled ) {
					vibrateEnabled = true ;
					vibrateButton.setImageResource( R.drawable.toggle_on );
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "vibrate", true ).commit();
				}
				else {
					vibrateEnabled = false;
					vibrateButton.setImageResource( R.drawable.toggle_off );
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "vibrate", false ).commit();
				}
				break;
			case R.id.smokeBut :
				if( !smokeEnabled ) {
					smokeButton.setImageResource( R.drawable.toggle_on );
					smokeEnabled = true;
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "smokebool", true ).commit();
					// The warning appears only when smoke goes from off to on, never when it is
					// switched off.
					toast = Toast.makeText( appContext,
											"Smoke effect may reduce performance",
											Toast.LENGTH_LONG );
					toast.show();
				}
				else {
					smokeButton.setImageResource( R.drawable.toggle_off );
					smokeEnabled = false;
					PreferenceManager.getDefaultSharedPreferences( getContext() ).edit()
						.putBoolean( "smokebool", false ).commit();
				}
				break;
			// Theme buttons change no field or image; they only store a resource id under BackInt.
			// The first button stores a drawable id and the other two store color ids, so BackInt
			// can hold either kind of resource.
			case R.id.themeBut1 :
					prefs.edit().putInt("BackInt", R.drawable.back_theme).commit();
				break;
			
			case R.id.themeBut2 :
				prefs.edit().putInt("BackInt", R.color.theme_two).commit();
				break;
			case R.id.themeBut3 :
				prefs.edit().putInt("BackInt", R.color.label_text).commit();
				break;
			default :
				break;
		}
	}

	/**
	 * Sizing is done here because measured sizes exist only after the content layout has been laid
	 * out; before that, getMeasuredWidth returns 0. It runs on every focus change, gained or lost,
	 * and rebuilds each params object every time.
	 */
	public final void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		float newWidth      = contentLayout.getMeasuredWidth();
		float newHeight     = contentLayout.getMeasuredHeight();
		float itemNewWidth  = contentLayout.getMeasuredWidth();
		float itemNewHeight = contentLayout.getMeasuredHeight();
		float text_size = itemNewWidth;	  float title_size = itemNewWidth;
		// Under 600 px, widths and text bases grow by 7% and heights by 4%: a 500 x 400 layout
		// becomes 535 x 416, which the examples below use.
		if( itemNewWidth < 600 ){
			// small layouts are scaled up slightly
			newWidth       = (float)( contentLayout.getMeasuredWidth() * 1.07 );
			newHeight      = (float)( contentLayout.getMeasuredHeight() * 1.04 );
			itemNewWidth   = (float)( contentLayout.getMeasuredWidth() * 1.07 );
			itemNewHeight  = (float)( contentLayout.getMeasuredHeight() * 1.04 );
			text_size      = (float)( contentLayout.getMeasuredWidth() * 1.07 );
			title_size     = (float)( contentLayout.getMeasuredWidth() * 1.07 );
		}
		// Screen height in pixels; (screen - content height) / 2 is the space above a block of
		// that height centred vertically on the display.
		int     actualHeight   = appContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		RelativeLayout.LayoutParams imgParams =
				new RelativeLayout.LayoutParams( (int)( newWidth / 1.35 ),(int)(newHeight/1.15) );
		imgParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
		// With 535 x 416 the banner is 535 / 1.35 = 396 wide and 416 / 1.15 = 361 tall; on an 800
		// px screen its top margin is (800 - 416) / 2 + 416 * 0.070963 - 1 = 220.52, truncated to
		// 220.
		imgParams.topMargin = (int)( ( actualHeight - newHeight ) / 2 + newHeight * 0.070963f
									 - 1.0f );
		bannerImage.setLayoutParams( imgParams );

		// Takes the banner width from the last completed layout pass; the params set just above
		// only request a new layout and are not reflected here yet.
		int     bannerWidth   = bannerImage.getMeasuredWidth();
		RelativeLayout.LayoutParams ScrollParams =
				new RelativeLayout.LayoutParams( (int)( bannerWidth * 0.4000364f ),
												 RelativeLayout.LayoutParams.MATCH_PARENT );

		// These rules bind each edge of the scroll view to the matching edge of the banner, so the
		// scroll area sits over the banner.
		ScrollParams.addRule( RelativeLayout.ALIGN_BOTTOM, R.id.bannerView );
		ScrollParams.addRule( RelativeLayout.ALIGN_LEFT, R.id.bannerView );
		ScrollParams.addRule( RelativeLayout.ALIGN_RIGHT, R.id.bannerView );
		ScrollParams.addRule( RelativeLayout.ALIGN_TOP, R.id.bannerView );
		ScrollParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
		ScrollParams.addRule( RelativeLayout.CENTER_VERTICAL );
		scrollView.setLayoutParams( ScrollParams );

		// Two thirds of newWidth by the full newHeight: 535 x 416 gives 356 x 416.
		FrameLayout.LayoutParams gameFrameParams =
				new FrameLayout.LayoutParams( (int)( ( newWidth / 1.5 ) ),
											  (int)( newHeight ) );
		frameLayout.setLayoutParams( gameFrameParams );
		
		// Each toggle is 535 * 0.2026036 / 1.5 = 72 px wide and 416 * 0.14117 / 1.5 = 39 px tall
		// after truncation.
		RelativeLayout.LayoutParams ammoParams =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.2026036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		// The ammo button heads the column at (800 - 416) / 2 + 416 * 0.089963 - 1 = 228.42, so
		// 228 px down. The first label uses the same margin, so the two start level.
		ammoParams.topMargin = (int)( ( actualHeight - itemNewHeight ) / 2 + itemNewHeight * 0.089963f
									  - 1.0f );
		ammoButton.setLayoutParams( ammoParams );

		RelativeLayout.LayoutParams slowParams =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.2026036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		// Each later row goes BELOW the one before with a gap of 416 * 0.017963 - 1 = 6.47,
		// truncated to 6 px. The chain runs ammo, slow, vibrate, smoke, then the first theme
		// button.
		slowParams.addRule( RelativeLayout.BELOW, R.id.ammoBut );
		slowParams.topMargin = (int)( itemNewHeight * 0.017963f
									  - 1.0f );
		slowButton.setLayoutParams( slowParams );

		RelativeLayout.LayoutParams vibParams =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.2026036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		vibParams.addRule( RelativeLayout.BELOW, R.id.slowBut );

		vibParams.topMargin = (int)( itemNewHeight * 0.017963f
									 - 1.0f );
		vibrateButton.setLayoutParams( vibParams );

		


		RelativeLayout.LayoutParams smokeParams =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.2026036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		smokeParams.addRule( RelativeLayout.BELOW, R.id.vibrateBut );

		smokeParams.topMargin = (int)( itemNewHeight * 0.017963f
									   - 1.0f );
		smokeButton.setLayoutParams( smokeParams );


		
		// Theme buttons use a narrower factor: 535 * 0.1026036 / 1.5 = 36 px wide.
		RelativeLayout.LayoutParams theme1Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.1026036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );
		theme1Params.addRule( RelativeLayout.BELOW, R.id.smokeBut );
		theme1Params.topMargin = (int)( itemNewHeight * 0.017963f
									   - 1.0f );
		themeButton1.setLayoutParams( theme1Params );

		RelativeLayout.LayoutParams theme2Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.1026036f )
						/ 1.5 ),
						(int)( ( itemNewHeight * 0.14117f )
								/ 1.5 ) );
		// The second theme button sits RIGHT_OF the first with its baseline and bottom aligned,
		// and the third does the same against the second, giving one row of three under smoke.
		theme2Params.addRule( RelativeLayout.ALIGN_BASELINE, R.id.themeBut1 );
		theme2Params.addRule( RelativeLayout.RIGHT_OF, R.id.themeBut1 );
		theme2Params.addRule( RelativeLayout.ALIGN_BOTTOM, R.id.themeBut1 );
		themeButton2.setLayoutParams( theme2Params );

		RelativeLayout.LayoutParams theme3Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.1026036f )
						/ 1.5 ),
						(int)( ( itemNewHeight * 0.14117f )
								/ 1.5 ) );
		theme3Params.addRule( RelativeLayout.ALIGN_BASELINE, R.id.themeBut2 );
		theme3Params.addRule( RelativeLayout.RIGHT_OF, R.id.themeBut2 );
		theme3Params.addRule( RelativeLayout.ALIGN_BOTTOM, R.id.themeBut2 );
		
		themeButton3.setLayoutParams( theme3Params );

		// The first label is 535 * 0.9926037 / 1.5 = 354 px wide; labels two to five are 535 *
		// 0.5926036 / 1.5 = 211 px. All of them share the 39 px toggle height.
		RelativeLayout.LayoutParams itemParams =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.9926037f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		itemParams.topMargin = (int)( ( actualHeight - itemNewHeight ) / 2 + itemNewHeight * 0.089963f
									  - 1.0f );
		itemLabel1.setLayoutParams( itemParams );

		RelativeLayout.LayoutParams item2Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.5926036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		// Labels chain with the same 6 px gap and height as the toggle column, so each label stays
		// level with its toggle.
		item2Params.addRule( RelativeLayout.BELOW, R.id.itemLab1 );
		item2Params.topMargin = (int)( itemNewHeight * 0.017963f
									   - 1.0f );
		itemLabel2.setLayoutParams( item2Params );

		RelativeLayout.LayoutParams item3Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.5926036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		item3Params.addRule( RelativeLayout.BELOW, R.id.itemLab2 );

		item3Params.topMargin = (int)( itemNewHeight * 0.017963f
									   - 1.0f );
		itemLabel3.setLayoutParams( item3Params );

		RelativeLayout.LayoutParams item4Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.5926036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		item4Params.addRule( RelativeLayout.BELOW, R.id.itemLab3 );

		item4Params.topMargin = (int)( itemNewHeight * 0.017963f
									   - 1.0f );
		itemLabel4.setLayoutParams( item4Params );

		RelativeLayout.LayoutParams item5Params =
				new RelativeLayout.LayoutParams( (int)( ( itemNewWidth * 0.5926036f )
														/ 1.5 ),
												 (int)( ( itemNewHeight * 0.14117f )
														/ 1.5 ) );

		item5Params.addRule( RelativeLayout.BELOW, R.id.itemLab4 );
		 item5Params.topMargin = (int)( itemNewHeight * 0.017963f
		                                 - 1.0f );
		 itemLabel5.setLayoutParams( item5Params );
		 
		 		// setTextSize(float) takes scaled pixels, while text_size is a pixel width. Above
		 		// 1300 px the divisors are 80 and 62, so width 1400 gives labels of 17.5 and a
		 		// header of about 22.6.
		 		if( newWidth>1300 ){
		itemLabel1.setTextSize( text_size * 1.0f / 80f );
		itemLabel2.setTextSize( text_size * 1.0f / 80f );
		itemLabel3.setTextSize( text_size * 1.0f / 80f );
		itemLabel4.setTextSize( text_size * 1.0f / 80f );
		itemLabel5.setTextSize( text_size * 1.0f / 80f );
		headerText.setTextSize( title_size * 1.0f / 62f ); }
		
		else{
		// Otherwise the divisors are 40 and 32: a scaled width of 535 gives labels of about 13.4
		// and a header of about 16.7.
		itemLabel1.setTextSize( text_size * 1.0f / 40f );
		itemLabel2.setTextSize( text_size * 1.0f / 40f );
		itemLabel3.setTextSize( text_size * 1.0f / 40f );
		itemLabel4.setTextSize( text_size * 1.0f / 40f );
		itemLabel5.setTextSize( text_size * 1.0f / 40f );
		headerText.setTextSize( title_size * 1.0f / 32f ); }
	}
}
