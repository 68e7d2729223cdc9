// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd).
// No ad traffic happens: an ad never loads, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		AdRequest.noFill(adListener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
