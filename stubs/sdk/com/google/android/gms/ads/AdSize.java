// Stand-in for Google Mobile Ads' AdSize, with only the members the game calls.
package com.google.android.gms.ads;

public class AdSize {
	/** As wide as the screen, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
