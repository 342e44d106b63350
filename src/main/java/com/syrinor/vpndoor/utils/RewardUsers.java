package com.syrinor.vpndoor.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.syrinor.vpndoor.ConnectedActivity;
import com.syrinor.vpndoor.StrognSwanHelper;

/**
 * The rewarded ad of the connected screen; its unit id is StrognSwanHelper.reward1. A loaded ad refreshes
 * the screen's offer, and the earned reward shows the granted panel.
 */
public class RewardUsers {
    private static RewardedAd rewardedAd;

    public static boolean isReady() {
        return rewardedAd != null;
    }

    public static void loadAd(Context context) {
        String adUnitId = StrognSwanHelper.reward1(context);
        if (adUnitId.equals("")) {
            return;
        }
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                try {
                    ConnectedActivity.updateRewardUI(context);
                } catch (NullPointerException e) {
                    // The connected screen has not been created yet; it draws the offer itself when it is.
                }
            }
        });
    }

    public static void show(Activity activity) {
        if (rewardedAd != null) {
            RewardedAd ad = rewardedAd;
            rewardedAd = null;
            ad.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    ConnectedActivity.updateRewardUIAfterShow();
                }
            });
        }
    }
}
