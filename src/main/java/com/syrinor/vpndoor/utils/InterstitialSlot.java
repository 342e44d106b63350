package com.syrinor.vpndoor.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * One interstitial place of the app: requests nothing without a unit id, keeps the loaded ad and drops it
 * once shown.
 */
final class InterstitialSlot {
    private InterstitialAd loaded;

    boolean isLoaded() {
        return loaded != null;
    }

    void request(Context context, String adUnitId) {
        if (adUnitId.equals("")) {
            return;
        }
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded = ad;
            }
        });
    }

    void show(Activity activity) {
        if (loaded != null) {
            InterstitialAd ad = loaded;
            loaded = null;
            ad.show(activity);
        }
    }
}
