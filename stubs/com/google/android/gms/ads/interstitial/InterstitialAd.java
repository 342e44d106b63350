/* Stand-in for Google Mobile Ads' interstitial: see AdActivity. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    /**
     * The context and request are ignored; no network call is made.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdActivity.load(context, adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        AdActivity.show(activity, null);
    }
}
