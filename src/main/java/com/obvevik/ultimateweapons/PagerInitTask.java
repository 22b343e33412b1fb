package com.obvevik.ultimateweapons;

/**
 * Posted work that builds the page adapter and hands it to the pager once the activity's fields
 * exist.
 */
final class PagerInitTask
	implements
	Runnable {
	private MainActivity activity;

	PagerInitTask( MainActivity activity ) {
		this.activity = activity;
	}

	public final void run() {
		// The byte argument only picks the package-visible constructor.
		activity.pagerAdapter = new WeaponPagerAdapter( activity, (byte)0 );
		activity.pagerAdapter.setPageScale( activity.frameWidth );
		activity.pagerAdapter.setPageMargin( activity.frameHeight );

		activity.mPager.setAdapter( activity.pagerAdapter );
	}
}
