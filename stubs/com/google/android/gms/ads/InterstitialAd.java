// Stand-in for the Google Mobile Ads SDK, which is not served here: an interstitial counts as
// loaded from loadAd until show(), which logs that it showed and then closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i(MobileAds.TAG, "interstitial shown");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
