/*
 * Wraps one process-wide InterstitialSlot: AdADreq loads into it, checkADloaded reports whether an
 * ad is ready, and AdADshow shows the ad and empties the slot, so every show needs a new request.
 */
package com.syrinor.vpndoor.utils;

import android.app.Activity;
import android.content.Context;

import com.syrinor.vpndoor.StrognSwanHelper;

/**
 * The interstitial shown on disconnect; its unit id is StrognSwanHelper.long2.
 */
public class AdAD {
    private static final InterstitialSlot slot = new InterstitialSlot();

    public static boolean checkADloaded() {
        return slot.isLoaded();
    }

    public static void AdADreq(Context context) {
        slot.request(context, StrognSwanHelper.long2(context));
    }

    public static void AdADshow(Activity activity) {
        slot.show(activity);
    }
}
