package com.renvenix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obvevik.ultimateweapons.R;

/**
 * The rating prompt: counts the app's starts and, once enough starts and days have passed, asks the
 * user to rate the app, until the user rates it or says no.
 */
public final class PromptDialog {
	private static final String STARTS      = "promptStarts";
	private static final String FIRST_START = "promptFirstStart";
	private static final String STOP_ASKING = "promptStopAsking";
	private static final int    STARTS_DUE  = 10;
	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	private static final long   TIME_DUE    = 7L * 24 * 60 * 60 * 1000;

	/**
	 * Counts this start, and keeps the time of the first one.
	 */
	public static void trackStart( Context context ) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		SharedPreferences.Editor editor = prefs.edit().putInt( STARTS, prefs.getInt( STARTS, 0 ) + 1 );
		// Only the first start stamps the time, so the day count runs from the first start or from
		// the last "Later".
		if( !prefs.contains( FIRST_START ) )
			editor.putLong( FIRST_START, System.currentTimeMillis() );
		editor.commit();
	}

	/**
	 * Shows the prompt when it is due and the user has not stopped it.
	 */
	public static void showPrompt( final Context context ) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		// All three must hold: not stopped, at least 10 starts, and 7 days since FIRST_START. A
		// missing FIRST_START reads as 0, so the day check then passes.
		if( prefs.getBoolean( STOP_ASKING, false ) || prefs.getInt( STARTS, 0 ) < STARTS_DUE
			|| System.currentTimeMillis() - prefs.getLong( FIRST_START, 0 ) < TIME_DUE )
			return;

		new AlertDialog.Builder( context )
			.setTitle( R.string.rateTitle )
			.setMessage( R.string.rateMessage )
			.setPositiveButton( R.string.rateNow, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					context.startActivity( new Intent( Intent.ACTION_VIEW,
						Uri.parse( "market://details?id=" + context.getPackageName() ) ) );
					// Opening the store listing also ends the prompts.
					setStopAsking( context, true );
				}
			} )
			.setNeutralButton( R.string.rateLater, new AlertLaterListener( context ) )
			.setNegativeButton( R.string.rateNever, new AlertNeverListener( context ) )
			.setOnCancelListener( new AlertCancelListener( context ) )
			.show();
	}

	/**
	 * "Later": the starts and days are counted again from now.
	 */
	static void restartCount( Context context ) {
		// Zero starts and a fresh time, so both thresholds must be met again from now.
		PreferenceManager.getDefaultSharedPreferences( context ).edit().putInt( STARTS, 0 )
			.putLong( FIRST_START, System.currentTimeMillis() ).commit();
	}

	static void setStopAsking( Context context, boolean stop ) {
		PreferenceManager.getDefaultSharedPreferences( context ).edit().putBoolean( STOP_ASKING, stop )
			.commit();
	}
}
