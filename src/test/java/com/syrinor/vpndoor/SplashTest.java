/*
 * Drives Splash under Robolectric through its start-up paths and checks what each path leaves
 * behind: stored preferences, the pops shown, and the activity or service started next. Some tests
 * first change the backend data with backendData or plant preferences. Every test then builds
 * Splash and steps time with runFor for fixed spans, or polls with waitFor until a condition
 * holds, because Splash gets its replies asynchronously. Pops are read through their titles and
 * through the static buttons that UpdatePop and FailurePop expose.
 */
package com.syrinor.vpndoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;

import backend.BackendServer;

import com.syrinor.vpndoor.pops.FailurePop;
import com.syrinor.vpndoor.pops.UpdatePop;
import com.syrinor.vpndoor.utils.ENSH;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTestBase {

    /**
     * Undoes the way addresses are stored: ENSH.read on the preference value, then Base64 NO_WRAP
     * decoding to UTF-8 text. The last test builds such a value the other way round, with Base64
     * encoding and then ENSH.write.
     */
    private String storedUrl(String key) {
        return new String(Base64.decode(ENSH.read(app, prefs.getString(key, "")), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    @Test
    public void startWithATokenVerifiesStoresTheSettingsAndOpensTheMainScreen() {
        verifiedMain();
        // Counts the dialogs shown so far as a baseline, so the check below proves this second
        // start shows no new pop.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Empties both values so the wait and the admod check below can pass only if this start
        // writes them again.
        prefs.edit().putString("isVerified", "").putString("admod", "").apply();
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("1", prefs.getString("admod", ""));
        assertEquals("com.example.partnerapp", prefs.getString("mobpk", ""));
        assertEquals("https://vpn-api.example/api.php", storedUrl("url_problem"));
        assertEquals("stand-in/iad4", StrognSwanHelper.long4(app));
        assertEquals("stand-in/bad1", StrognSwanHelper.blog1(app));
        // Nothing has started after 4000 ms, and MainActivity has started by 5000 ms, so Splash
        // leaves somewhere in between.
        runFor(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
        runFor(1000);
        assertNull(follow(MainActivity.class).get().getIntent().getStringExtra("nama_info"));
    }

    @Test
    public void firstStartShowsTheWelcomeStoresTheTokenEncodedAndSendsItNext() {
        Robolectric.buildActivity(Splash.class).setup();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("Welcome to VPN Door", text(welcome, R.id.pop_title));
        waitFor(() -> !prefs.getString("NTPlus", "").equals(""));
        // decoderString is an instance method, so a Splash that is built but not set up serves
        // only as the codec.
        String token = Robolectric.buildActivity(Splash.class).get().decoderString(prefs.getString("NTPlus", ""));
        // 32 lowercase hex characters is the form of the tokens BackendServer issues, a UUID with
        // its dashes removed; the next check shows the token is stored only in encoded form.
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertNotEquals(token, prefs.getString("NTPlus", ""));
        // The welcome still shows at 5000 ms and is gone by 6000 ms, and isVerified stays empty
        // while it shows, so verification happens only after the welcome.
        runFor(5000);
        assertTrue(welcome.isShowing());
        assertEquals("", prefs.getString("isVerified", ""));
        runFor(1000);
        assertTrue(!welcome.isShowing());
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
    }

    @Test
    public void blockedVersionShowsTheUpdateWithoutLaterAndGoesNoFurther() throws Exception {
        backendData(data -> data.optJSONObject("info").put("block_version", "1.3.8"));
        Robolectric.buildActivity(Splash.class).setup();
        runFor(6000);
        // Polls for the pop with this title because the welcome is shown first and is the latest
        // dialog until the update pop appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog(), R.id.pop_title).equals("A new version of VPN Door"));
        assertEquals(View.GONE, UpdatePop.update_pop_later_btn.getVisibility());
        // With the later button gone there is no way past the pop: 20000 ms more leave isVerified
        // empty and start nothing.
        runFor(20000);
        assertEquals("", prefs.getString("isVerified", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The update button opens the store page for the app's package with ACTION_VIEW.
        UpdatePop.submitBtn.performClick();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.syrinor.vpndoor", update.getDataString());
    }

    @Test
    public void newerVersionInReviewOffersUpdateWithLaterThatEnters() throws Exception {
        // compared part by part: 1.3.8 is above the block 1.2.10 and below 1.4
        backendData(data -> data.optJSONObject("info").put("version", "1.4").put("block_version", "1.2.10"));
        Robolectric.buildActivity(Splash.class).setup();
        runFor(6000);
        // Unlike the blocked case, verification completes while the update pop is offered.
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
        assertEquals(View.VISIBLE, UpdatePop.update_pop_later_btn.getVisibility());
        // Even 6000 ms later nothing has started, so entering waits for the later button.
        runFor(6000);
        assertNull(shadowOf(app).getNextStartedActivity());
        UpdatePop.update_pop_later_btn.performClick();
        follow(MainActivity.class);
    }

    @Test
    public void leavingDuringTheWelcomeOpensNothingLater() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Stops Splash at 2000 ms, while the welcome still shows (it lasts past 5000 ms), and
        // requires that nothing opens MainActivity afterwards.
        runFor(2000);
        splash.pause().stop();
        runFor(15000);
        assertNull(started(MainActivity.class));
    }

    @Test
    public void noUpdateOfferWhenTheStoreReviewIsOn() throws Exception {
        // Version 1.4.0 is above the app's, as 1.4 is in the test above, yet the plain verified
        // path is expected because the review flag is on.
        backendData(data -> data.optJSONObject("info").put("version", "1.4.0").put("appstore_review", "1"));
        verifiedMain();
    }

    @Test
    public void refusalShowsTheFailureWhoseOkClosesTheAppAndClearsTheCache() throws Exception {
        // With maintenance on, BackendServer answers every request with status 0. The stored
        // isVerified and dataMain are planted so the test can see the refusal clear them.
        backendData(data -> data.put("maintenance", true));
        prefs.edit().putString("isVerified", "YES").putString("dataMain", "cached").apply();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> prefs.getString("isVerified", "").equals(""));
        // This title ends in "App", which sets the failure pop apart from the first-start welcome.
        assertEquals("Welcome to VPN Door App", text(ShadowDialog.getLatestDialog(), R.id.pop_title));
        assertEquals("", prefs.getString("dataMain", "x"));
        assertEquals("OK", FailurePop.submitBtn.getText().toString());
        FailurePop.submitBtn.performClick();
        assertTrue(splash.isFinishing());
        runFor(15000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownTokenIsClearedAndTheFirstStartRunsAgain() {
        // Built before the token is planted and used only to encode and decode.
        Splash codec = Robolectric.buildActivity(Splash.class).get();
        // This fresh backend never issued this token, so verify finds no device for it and answers
        // status 800.
        prefs.edit().putString("NTPlus", codec.encoderString("0123456789abcdef0123456789abcdef")).apply();
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Welcome to VPN Door", text(ShadowDialog.getLatestDialog(), R.id.pop_title));
        // Waits for a replacement token, not the planted one that starts with 0123.
        waitFor(() -> !prefs.getString("NTPlus", "").equals("") && !codec.decoderString(prefs.getString("NTPlus", "")).startsWith("0123"));
        runFor(6000);
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
        follow(MainActivity.class);
    }

    @Test
    public void failedRequestTakesTheAddressFromTheFallbackAndEnters() {
        // The path old-api.php is neither /api.php nor the fallback path, so BackendServer answers
        // 404. ANRequest turns that into an IOException and reports it through onError.
        String dead = ENSH.write(app, Base64.encodeToString("https://vpn-api.example/old-api.php".getBytes(), Base64.NO_WRAP));
        prefs.edit().putString("appurl", dead).apply();
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> !prefs.getString("NTPlus", "").equals(""));
        // The fallback reply carries BackendServer.API_URL, which Splash has stored as the new
        // appurl by the time NTPlus is written.
        assertEquals(BackendServer.API_URL, storedUrl("appurl"));
        runFor(6000);
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
        runFor(5000);
        follow(MainActivity.class);
    }

    @Test
    public void noInternetShowsRetryAndTheSecondRetryDisconnectsStrongSwan() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Splash show its "Oops.." pop during setup, before any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals("Oops..", text(ShadowDialog.getLatestDialog(), R.id.pop_title));
        // The first retry, 700 ms on, still shows the pop and has sent no DISCONNECT. The second
        // retry starts the strongSwan DISCONNECT service action.
        FailurePop.submitBtn.performClick();
        runFor(700);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(startedServiceAction("org.strongswan.android.action.DISCONNECT"));
        FailurePop.submitBtn.performClick();
        assertEquals("org.strongswan.android.action.DISCONNECT", startedServiceAction("org.strongswan.android.action.DISCONNECT").getAction());
        runFor(700);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No request ever got through, so no token was stored.
        assertEquals("", prefs.getString("NTPlus", ""));
    }
}
