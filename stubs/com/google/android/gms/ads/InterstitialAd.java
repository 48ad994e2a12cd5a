// Stand-in for the ads service's full-screen ad: it never loads, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the library's returns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
