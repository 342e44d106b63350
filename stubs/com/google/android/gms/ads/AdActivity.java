/*
 * Stand-in for Google Mobile Ads' full-screen ad screen (not rebuilt): loads happen with no network, succeeding
 * for a non-empty unit id and failing for an empty one, answered later on the main looper; a shown ad is this
 * plain screen, which the user closes (Close or Back), so the app's activity pauses and resumes as with a real ad.
 * A rewarded ad grants its reward when closed.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;

public class AdActivity extends Activity {
    private static OnUserEarnedRewardListener pendingReward;

    /** Answers a load request later on the main looper, as the real SDK does. */
    public static <AdT> void load(Context context, String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError("no ad unit id"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public static void show(Activity activity, OnUserEarnedRewardListener reward) {
        pendingReward = reward;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(this);
        label.setText(pendingReward != null ? "Rewarded ad" : "Advertisement");
        label.setTextColor(Color.WHITE);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(label);
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        OnUserEarnedRewardListener reward = pendingReward;
        pendingReward = null;
        finish();
        if (reward != null) {
            reward.onUserEarnedReward(new RewardItem() {
            });
        }
    }
}
