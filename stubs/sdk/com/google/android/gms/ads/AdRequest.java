// Stand-in for Google Mobile Ads' AdRequest, with only the members the game calls.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
