// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain view that logs the
// banner request it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(MobileAds.TAG, "banner loaded");
    }
}
