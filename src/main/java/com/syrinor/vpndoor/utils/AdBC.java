/*
 * Wraps one InterstitialSlot for the whole process: AdBCreq fills it, checkBCloaded tells whether
 * an ad is waiting, and AdBCshow shows the ad and clears the slot, so a second show needs another
 * request.
 */
package com.syrinor.vpndoor.utils;

import android.app.Activity;
import android.content.Context;

import com.syrinor.vpndoor.StrognSwanHelper;

/**
 * The interstitial shown before connecting; its unit id is StrognSwanHelper.long3.
 */
public class AdBC {
    private static final InterstitialSlot slot = new InterstitialSlot();

    public static boolean checkBCloaded() {
        return slot.isLoaded();
    }

    public static void AdBCreq(Context context) {
        slot.request(context, StrognSwanHelper.long3(context));
    }

    public static void AdBCshow(Activity activity) {
        slot.show(activity);
    }
}
