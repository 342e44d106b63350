/*
 * Robolectric tests of the screen shown after a connection. connectedScreen opens it the way the
 * main screen would, with ip, servername and country extras, after first running verifiedMain from
 * the shared base class. Each test then drives ads, the delayed close button, the rewarded panel,
 * or the share and rate links. Results are read from intents started on the shadow application and
 * from the shared prefs. runFor and waitFor advance time so that work posted by the activity runs
 * before each assertion.
 */
package com.syrinor.vpndoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConnectedScreenTest extends AppTestBase {

    /** The connected screen as MainActivity opens it, after a verified start. */
    private ActivityController<ConnectedActivity> connectedScreen() {
        // verifiedMain must run first, so the main screen's state and prefs exist before this
        // screen is built on top of them.
        verifiedMain();
        Intent intent = new Intent(app, ConnectedActivity.class);
        intent.putExtra("ip", "127.0.0.5");
        intent.putExtra("servername", "United Kingdom - London");
        intent.putExtra("country", "united-kingdom");
        ActivityController<ConnectedActivity> controller = Robolectric.buildActivity(ConnectedActivity.class, intent).setup();
        // setup() alone only runs the lifecycle up to resume, so runFor lets work posted during
        // startup finish before the caller asserts.
        runFor(100);
        return controller;
    }

    @Test
    public void closeIsLockedForEightSecondsThenAnInterstitialComesFirst() {
        ActivityController<ConnectedActivity> controller = connectedScreen();
        ConnectedActivity screen = controller.get();
        // Opening the screen already launches one interstitial, and it shows the banner as the
        // first child of the bloglayoutconnected container.
        assertNotNull(started(AdActivity.class));
        assertEquals(View.VISIBLE, ((AdView) ((LinearLayout) screen.findViewById(R.id.bloglayoutconnected)).getChildAt(0)).getVisibility());
        // Back is pressed before letclosepage becomes true, so the screen must stay open and the
        // close button stays hidden.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.connected_close_btn.getVisibility());
        // waitFor advances the clock until the activity sets letclosepage; the test name ties this
        // to an eight second lock.
        waitFor(() -> screen.letclosepage);
        assertEquals(View.VISIBLE, screen.connected_close_btn.getVisibility());
        // After the lock, close does not finish directly: it launches an interstitial first.
        screen.connected_close_btn.performClick();
        assertNotNull(started(AdActivity.class));
        assertFalse(screen.isFinishing());
        // Pausing and resuming mimics the return from the ad activity, and only after that resume
        // does the screen finish.
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rewardedAdGrantsThePanelAndBackThenClosesWithoutAnInterstitial() {
        ConnectedActivity screen = connectedScreen().get();
        // Takes the launch-time interstitial before the offer is clicked, so the final assertNull
        // only concerns what back does later.
        started(AdActivity.class);
        Button offer = screen.findViewById(R.id.rewarded_btn);
        assertEquals("YES , See Ads..", offer.getText().toString());
        offer.performClick();
        AdActivity ad = follow(AdActivity.class).get();
        // Backing out of the rewarded ad grants the reward here: the granted and rate panels
        // appear and the offer panel hides.
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.granted_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rate_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rewarded_layout).getVisibility());
        // With the reward granted and the lock over, back finishes at once and no interstitial is
        // started.
        waitFor(() -> screen.letclosepage);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(started(AdActivity.class));
    }

    @Test
    public void shareCountsAsRatedAndRateOpensTheStore() {
        ConnectedActivity screen = connectedScreen().get();
        screen.findViewById(R.id.connected_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        // The share click may start other activities first, so the loop skips ahead to the
        // chooser; if no chooser was ever started, share becomes null and getAction throws.
        while (!Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = shadowOf(app).getNextStartedActivity();
        }
        // The text inside the wrapped send intent must carry the app's package id.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.syrinor.vpndoor"));
        // Sharing alone records isUserRated as YES in prefs.
        assertEquals("YES", prefs.getString("isUserRated", ""));
        // The rate panel opens a market details URI for the same package.
        screen.findViewById(R.id.rate_layout).performClick();
        assertEquals("market://details?id=com.syrinor.vpndoor", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
