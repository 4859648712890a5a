// Stand-in for Google Mobile Ads' AdListener, with only the members the game calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
