/*
 * Wraps one process-wide InterstitialSlot: AdSPreq loads into it, checkSPloaded reports whether an
 * ad is ready, and AdSPshow shows the ad and empties the slot, so each show needs a fresh request.
 */
package com.syrinor.vpndoor.utils;

import android.app.Activity;
import android.content.Context;

import com.syrinor.vpndoor.StrognSwanHelper;

/**
 * The interstitial shown at launch; its unit id is StrognSwanHelper.long4.
 */
public class AdSP {
    private static final InterstitialSlot slot = new InterstitialSlot();

    public static boolean checkSPloaded() {
        return slot.isLoaded();
    }

    public static void AdSPreq(Context context) {
        slot.request(context, StrognSwanHelper.long4(context));
    }

    public static void AdSPshow(Activity activity) {
        slot.show(activity);
    }
}
