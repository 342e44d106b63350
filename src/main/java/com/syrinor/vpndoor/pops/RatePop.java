/*
 * Shows the rating question, closable by Back, and keeps the dialog and its Not now button in
 * static fields that each show replaces. Rate Us opens the app's store listing, stores the rated
 * flag in the default preferences and closes the pop.
 */
package com.syrinor.vpndoor.pops;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.syrinor.vpndoor.R;

/**
 * Asks for a rating. "Rate Us" opens the store page and records isUserRated, so it isn't asked again;
 * submitBtn ("Not now") gets the caller's action.
 */
public class RatePop {
    public static Button submitBtn;
    private static Dialog dialog;

    public void show(final Context context) {
        dialog = PopDialog.show(context, "Enjoying VPN Door?", "Please take a moment to rate us.", "Not now", "Rate Us", true);
        submitBtn = dialog.findViewById(R.id.pop_submit);
        dialog.findViewById(R.id.pop_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appid = context.getPackageName();
                try {
                    // The market: scheme needs a store app; without one, ActivityNotFoundException
                    // sends the user to the store's web page instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appid)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appid)));
                }
                // Written only after a store page has been started, as the string "YES".
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("isUserRated", "YES").apply();
                hide();
            }
        });
    }

    public static void hide() {
        PopDialog.dismiss(dialog);
    }
}
