// Stand-in for the ad service's banner sizes (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	/** Full screen width; -1 and -2 as in the layout sizes MATCH_PARENT and WRAP_CONTENT. */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
