/*
 * Checks of the rules beneath the screens: the outcome name CallAPI reports for each kind of
 * reply, the StrognSwanHelper settings store, the ENSH and activity encoders, the package
 * signature check, and small helpers. reply() registers a local receiver for the action "reply",
 * sends a request with a given URL and encoded app_id, and waits for the broadcast. DEVICE from
 * the shared base class is the key for device-bound payloads, and ENSH.Maxwellstring is the key
 * for app ids.
 */
package com.syrinor.vpndoor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrinor.vpndoor.Services.Strongswan;
import com.syrinor.vpndoor.utils.ENSH;
import com.syrinor.vpndoor.utils.SharedPreferenceHelper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class RulesTest extends AppTestBase {

    private Intent reply(String url, String appId, boolean emergency) {
        // A one-slot array lets the anonymous receiver hand the received intent back to the
        // enclosing method.
        Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter("reply"));
        Map<String, String> params = new HashMap<>();
        params.put("method", "apivpn/andApiAppSafeNew");
        params.put("app_id", appId);
        // Emergency mode takes the URL as an argument. Normal mode stores it first as Base64
        // wrapped by ENSH.write under appurl, so GetDataWithParam has a base URL to use.
        if (emergency) {
            CallAPI.GetDataWithParamEmergency(url, params, app, "reply");
        } else {
            prefs.edit().putString("appurl", ENSH.write(app, Base64.encodeToString(url.getBytes(), Base64.NO_WRAP))).apply();
            CallAPI.GetDataWithParam(params, app, "reply");
        }
        waitFor(() -> received[0] != null);
        return received[0];
    }

    @Test
    public void callApiNamesEachOutcome() {
        Splash codec = Robolectric.buildActivity(Splash.class).get();
        // App ids are built with encoderApi from "100&&" and either DEVICE or an unknown TK$$
        // token.
        String device = codec.encoderApi("100&&" + DEVICE, ENSH.Maxwellstring());
        String unknownToken = codec.encoderApi("100&&TK$$feedface", ENSH.Maxwellstring());
        String api = "https://vpn-api.example/api.php";
        // A valid id gives YES, status 1, and a dataMain that decodes with DEVICE into text
        // containing tkstring.
        Intent ok = reply(api, device, false);
        assertEquals("YES", ok.getStringExtra("isSuccess"));
        assertEquals(1, ok.getIntExtra("status", 0));
        assertTrue(codec.decoderApi(DEVICE, ok.getStringExtra("dataMain").getBytes()).contains("tkstring"));
        // The unknown token yields TokenExpired in normal mode but AccessFailed in emergency mode;
        // an unencoded id yields AccessFailed.
        assertEquals("TokenExpired", reply(api, unknownToken, false).getStringExtra("isSuccess"));
        assertEquals("AccessFailed", reply(api, "not-an-app-id", false).getStringExtra("isSuccess"));
        // A reachable JSON file that is not the API yields JSONFailed, and a missing page yields
        // APIFailed in both modes.
        assertEquals("JSONFailed", reply("https://dl.dropboxusercontent.com/s/example/vpndoor.json", device, false).getStringExtra("isSuccess"));
        assertEquals("APIFailed", reply("https://vpn-api.example/missing.php", device, false).getStringExtra("isSuccess"));
        assertEquals("YES", reply(api, device, true).getStringExtra("isSuccess"));
        assertEquals("AccessFailed", reply(api, unknownToken, true).getStringExtra("isSuccess"));
        assertEquals("APIFailed", reply("https://vpn-api.example/missing.php", device, true).getStringExtra("isSuccess"));
    }

    @Test
    public void storedSettingsReadBackUnderTheirOwnKeys() {
        // Each key gets a unit/ value and is read back through its accessor in matching order:
        // iad1 to iad5 by long1 to long5, bad1 to bad5 by blog1 to blog5, rewad by reward1. The
        // raw pref under the same key must not hold the plain text.
        String[] keys = {"iad1", "iad2", "iad3", "iad4", "iad5", "bad1", "bad2", "bad3", "bad4", "bad5", "rewad"};
        for (String key : keys) {
            StrognSwanHelper.write(app, key, "unit/" + key);
        }
        String[] read = {StrognSwanHelper.long1(app), StrognSwanHelper.long2(app), StrognSwanHelper.long3(app), StrognSwanHelper.long4(app),
                StrognSwanHelper.long5(app), StrognSwanHelper.blog1(app), StrognSwanHelper.blog2(app), StrognSwanHelper.blog3(app),
                StrognSwanHelper.blog4(app), StrognSwanHelper.blog5(app), StrognSwanHelper.reward1(app)};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("unit/" + keys[i], read[i]);
            assertFalse(prefs.getString(keys[i], "").contains("unit"));
        }
        // An empty value round-trips to an empty string.
        StrognSwanHelper.write(app, "iad1", "");
        assertEquals("", StrognSwanHelper.long1(app));
    }

    @Test
    public void encodingsRoundTripAndHideTheText() {
        // The ü makes the round trip cover multi-byte text.
        String text = "{\"servers\":[\"Zürich\"]}";
        String stored = ENSH.write(app, text);
        assertNotEquals(text, stored);
        assertEquals(text, ENSH.read(app, stored));
        Splash splash = Robolectric.buildActivity(Splash.class).get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        String payload = splash.encoderApi(text, DEVICE);
        // Even after the Base64 layer is decoded, the payload must not show the plain words.
        assertFalse(new String(Base64.decode(payload, Base64.NO_WRAP)).contains("servers"));
        assertEquals(text, main.decoderApi(DEVICE, payload.getBytes()));
        // main.encoderApi with one argument matches splash.encoderApi with the Maxwellstring key.
        assertEquals(splash.encoderApi("1&&x", ENSH.Maxwellstring()), main.encoderApi("1&&x"));
        String password = splash.encoderString("s3cret");
        assertNotEquals("s3cret", password);
        assertEquals("s3cret", main.decoderString(password));
        // Empty input decodes to an empty string.
        assertEquals("", splash.decoderString(""));
    }

    @Test
    public void integrityCheckStaysClosedForAnyKeyButTheRelease() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // The test asserts that M574 turned into a string by SharedPreferenceHelper.StringBuilder
        // equals Maxwellpkstring, and that Z420 returns SHA1.
        assertEquals(ENSH.Maxwellpkstring(), SharedPreferenceHelper.StringBuilder(main.M574()));
        assertEquals("SHA1", main.Z420());
        // With the test package's default signatures, isme returns an empty string for SHA1.
        assertEquals("", Contactus.isme(app, "SHA1"));
        byte[] foreign = {1, 2, 3, 4};
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // After a package with a four-byte signature is installed, isme returns that signature's
        // SHA1 as colon-separated hex.
        info.signatures = new Signature[]{new Signature(foreign)};
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(Tools.bytesToString(MessageDigest.getInstance("SHA1").digest(foreign)), Contactus.isme(app, "SHA1"));
        // Under the foreign signature, Fusion with the activity's secretA and secretB must throw
        // ArrayIndexOutOfBoundsException; returning normally fails the test.
        try {
            Terms.Fusion(main.secretA, main.secretB, app);
            fail("the integrity check passed");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // testCert with an empty first argument returns null.
        assertNull(Strongswan.testCert(app, "", main.secretB));
    }

    @Test
    public void helpers() {
        Splash splash = Robolectric.buildActivity(Splash.class).get();
        // The array's objects merge into one map, and later keys override earlier ones, so a ends
        // as 2. A non-object element adds nothing but keeps earlier entries.
        assertEquals(Map.of("a", 2, "b", 2), splash.convertToHashMap("[{\"a\":1},{\"b\":2},{\"a\":2}]"));
        assertEquals(Map.of("a", 1), splash.convertToHashMap("[{\"a\":1},\"broken\"]"));
        // Bytes become lowercase two-digit hex joined by colons, so 0x0A and 0xFF give 0a:ff; an
        // empty array gives an empty string.
        assertEquals("0a:ff", Tools.bytesToString(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("", Tools.bytesToString(new byte[0]));
        // The drawable is filled with the given color, and the radius 7 is set on all eight corner
        // radius values.
        GradientDrawable shape = (GradientDrawable) ColorUtils.curveColorFulButtons(0xFF112233, 7, app);
        assertEquals(0xFF112233, shape.getColor().getDefaultColor());
        assertArrayEquals(new float[]{7, 7, 7, 7, 7, 7, 7, 7}, shape.getCornerRadii(), 0);
        // vpnActive is false by default and becomes true once the active network's capabilities
        // report TRANSPORT_VPN.
        assertFalse(Splash.vpnActive(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        assertTrue(Splash.vpnActive(app));
    }
}
