/*
 * Wraps one InterstitialSlot for the whole process: AdACreq loads into it, checkACloaded reports
 * whether an ad is ready, and AdACshow shows the ad and empties the slot, so each show needs a
 * fresh request.
 */
package com.syrinor.vpndoor.utils;

import android.app.Activity;
import android.content.Context;

import com.syrinor.vpndoor.StrognSwanHelper;

/**
 * The interstitial shown after connecting; its unit id is StrognSwanHelper.long1.
 */
public class AdAC {
    private static final InterstitialSlot slot = new InterstitialSlot();

    public static boolean checkACloaded() {
        return slot.isLoaded();
    }

    public static void AdACreq(Context context) {
        slot.request(context, StrognSwanHelper.long1(context));
    }

    public static void AdACshow(Activity activity) {
        slot.show(activity);
    }
}
