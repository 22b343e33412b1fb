/*
 * Runnable that builds a WeaponPagerAdapter for the activity, hands the frame width and height to
 * its page scale and margin setters, then attaches it to the activity's pager.
 */
package com.obvevik.ultimateweapons;

final class PagerInitTask
	implements
	Runnable {
	private MainActivity activity;

	PagerInitTask( MainActivity activity ) {
		this.activity = activity;
	}

	public final void run() {
		activity.pagerAdapter = new WeaponPagerAdapter( activity );
		activity.pagerAdapter.setPageScale( activity.frameWidth );
		activity.pagerAdapter.setPageMargin( activity.frameHeight );

		activity.mPager.setAdapter( activity.pagerAdapter );
	}
}
