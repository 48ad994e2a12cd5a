/*
 * Wraps one interstitial ad. The constructor sets its unit id from a string resource and starts
 * loading it, and showAd displays it only once loading has finished, then requests the next ad
 * with the same shared request.
 */
package com.belbera.cut.paste.photo.effect;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdManager {
	private InterstitialAd interstitialAd;
	AdRequest adRequest = new AdRequest.Builder().build();

	public InterstitialAdManager(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));
		interstitialAd.loadAd(adRequest);
	}

	public void reloadAd() {
		interstitialAd.loadAd(adRequest);
	}

	public void showAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		reloadAd();
	}
}
