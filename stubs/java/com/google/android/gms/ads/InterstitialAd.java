/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: an ad service is
 * not rebuilt, so no ad ever loads, isLoaded() stays false and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/** Nothing is fetched: the ad stays unloaded. */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** Shows nothing, as no ad is ever loaded. */
	public void show() {
	}
}
