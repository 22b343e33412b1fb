// Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView). No ad is served
// here: the view takes the calls the screens make, remembers them, and draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Replaces on a second call; the real AdView throws.
	 */
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** A banner that draws nothing takes no room unless its container gives it an exact size. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	/** Nothing is fetched: there is no ad service on this host. */
	public void loadAd(AdRequest request) {
	}

	/** Nothing to release: no ad was loaded. */
	public void destroy() {
	}
}
