/*
 * Robolectric tests of the main screen path: policy agreement, starting from cached or freshly
 * fetched server data, protocol and location choice, share, menu, launch ads, and drawing state
 * from an already running tunnel. Tests either reach a ready screen through verifiedMain or set
 * the isAgree, dataMain and protocol prefs themselves before building MainActivity. backendData
 * edits the JSON the backend answers with before the request is made. The server lists serverList,
 * ikev2list and openvpnlist are read directly off the activity. Protocol code "1" marks IKEv2
 * entries and "2" marks OpenVPN ones.
 */
package com.syrinor.vpndoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.syrinor.vpndoor.models.ServersModel;
import com.syrinor.vpndoor.pops.FailurePop;

import de.blinkt.openvpn.OpenVpnApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Keeps list order, so order-sensitive checks can compare names as a plain string list.
     */
    private static List<String> names(List<ServersModel> servers) {
        List<String> names = new ArrayList<>();
        for (ServersModel server : servers) {
            names.add(server.getServerName());
        }
        return names;
    }

    /**
     * The server name is the failure message, so a mismatch names the entry; an empty list passes
     * trivially.
     */
    private static void assertProtocol(String protocol, List<ServersModel> servers) {
        for (ServersModel server : servers) {
            assertEquals(server.getServerName(), protocol, server.getProtocol());
        }
    }

    @Test
    public void policyIsAskedUntilAgreedAndBackCannotSkipIt() {
        // With no isAgree pref stored, building MainActivity starts AgreePolicy.
        Robolectric.buildActivity(MainActivity.class).setup();
        AgreePolicy policy = follow(AgreePolicy.class).get();
        // Back must not dismiss the policy; only agree_btn finishes it and stores isAgree as YES.
        policy.onBackPressed();
        assertFalse(policy.isFinishing());
        policy.findViewById(R.id.agree_btn).performClick();
        assertTrue(policy.isFinishing());
        assertEquals("YES", prefs.getString("isAgree", ""));
        // A second build with the agreement stored starts no activity at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void verifiedStartListsTheCachedServersWithTheirPasswords() {
        MainActivity main = verifiedMain().get();
        // The verified start gives six servers, shows the location row and hides the pb2 progress
        // bar.
        assertEquals(6, main.serverList.size());
        assertEquals(View.VISIBLE, main.locationLayout.getVisibility());
        assertEquals(View.GONE, main.pb2.getVisibility());
        for (ServersModel server : main.serverList) {
            // Each password starts with pass- and the server's country, for example pass-japan for
            // japan.
            assertTrue(server.getPass(), server.getPass().startsWith("pass-" + server.getCountry()));
        }
        assertProtocol("1", main.ikev2list);
        assertProtocol("2", main.openvpnlist);
        assertEquals(3, main.ikev2list.size());
    }

    @Test
    public void unverifiedStartAsksListIpAndCachesTheReply() {
        // Only the agreement is stored and there is no dataMain, so the screen must fetch the
        // list. pb2 shows while it waits, hides once six servers arrive, and the reply is cached
        // under dataMain.
        prefs.edit().putString("isAgree", "YES").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.pb2.getVisibility());
        waitFor(() -> main.serverList.size() == 6);
        assertEquals(View.GONE, main.pb2.getVisibility());
        assertFalse(prefs.getString("dataMain", "").equals(""));
        assertEquals("pass-japan-6", main.openvpnlist.stream().filter(s -> s.getCountry().equals("japan")).findFirst().get().getPass());
    }

    @Test
    public void refusedListIpShowsTheFailureThatClosesTheApp() throws Exception {
        // A maintenance flag makes the list request fail. The stale dataMain value "old" is then
        // cleared to an empty string and the failure popup appears.
        backendData(data -> data.put("maintenance", true));
        prefs.edit().putString("isAgree", "YES").putString("dataMain", "old").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs.getString("dataMain", "old").equals(""));
        assertEquals("Sorry , Our Servers are Updating . \n Please Try Again Later", text(ShadowDialog.getLatestDialog(), R.id.pop_desc));
        // FailurePop exposes its submit button statically, and clicking it finishes MainActivity.
        FailurePop.submitBtn.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyTheFirstFourServersAreShuffled() throws Exception {
        // Appends renamed copies of the first four servers (Extra 0 to Extra 3), growing the list
        // from six to ten.
        backendData(data -> {
            JSONArray servers = data.getJSONArray("servers");
            for (int i = 0; i < 4; i++) {
                servers.put(new JSONObject(servers.getJSONObject(i).toString()).put("server_name", "Extra " + i));
            }
        });
        prefs.edit().putString("isAgree", "YES").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.serverList.size() == 10);
        List<String> names = names(main.serverList);
        // The four original leading servers may sit in any order in positions 0 to 3, while
        // positions 4 to 9 keep backend order exactly.
        assertTrue(names.subList(0, 4).containsAll(List.of("Germany - Frankfurt", "Canada - Toronto", "United States - New York", "United Kingdom - London")));
        assertEquals("[Netherlands - Amsterdam, Japan - Tokyo, Extra 0, Extra 1, Extra 2, Extra 3]", names.subList(4, 10).toString());
    }

    @Test
    public void protocolSwitchesTheListButNotWhileConnected() {
        MainActivity main = verifiedMain().get();
        // p_IKEv2 narrows serverList to the three protocol "1" servers, p_openvpn narrows it to
        // protocol "2", and p_auto restores all six.
        main.p_IKEv2.performClick();
        assertProtocol("1", main.serverList);
        assertEquals(3, main.serverList.size());
        main.p_openvpn.performClick();
        assertProtocol("2", main.serverList);
        main.p_auto.performClick();
        assertEquals(6, main.serverList.size());
        // With status set to 1, protocol clicks are refused with a toast and the list keeps its
        // six entries.
        main.status = 1;
        main.p_IKEv2.performClick();
        assertEquals("For Changing Protocol , Please first Disconnect !", ShadowToast.getTextOfLatestToast());
        assertEquals(6, main.serverList.size());
    }

    @Test
    public void pickedLocationShowsItsNameAndFlag() {
        MainActivity main = verifiedMain().get();
        main.locationLayout.performClick();
        Locations locations = follow(Locations.class).get();
        LinearLayout list = locations.findViewById(R.id.locations_list);
        // Locations shows an Automatic row at index 0 before one row per server, giving seven rows
        // for six servers, so row 3 maps to serverList index 2.
        assertEquals(7, list.getChildCount());
        assertEquals("Automatic", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        ServersModel picked = main.serverList.get(2);
        list.getChildAt(3).performClick();
        assertTrue(locations.isFinishing());
        // The title is awaited because it changes only after Locations has finished.
        waitFor(() -> main.location_title.getText().toString().equals(picked.getServerName()));
        // The flag is the drawable named by the country slug with hyphens removed, so
        // united-kingdom looks up unitedkingdom.
        assertEquals(app.getResources().getIdentifier(picked.getCountry().replace("-", ""), "drawable", app.getPackageName()),
                shadowOf(main.location_logo.getDrawable()).getCreatedFromResId());
        assertEquals(picked.getServerName(), main.locationSelected);
        // Status 2 blocks location changes in the same way status 1 blocked protocol changes.
        main.status = 2;
        main.locationLayout.performClick();
        assertEquals("For Changing Location , Please first Disconnect !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheStoreLink() {
        MainActivity main = verifiedMain().get();
        main.findViewById(R.id.main_share).performClick();
        // The share button wraps an ACTION_SEND intent in a chooser, and its text links to the
        // app's store page.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.syrinor.vpndoor"));
    }

    @Test
    public void menuOpensTheScrollablePolicyThatCloses() {
        MainActivity main = verifiedMain().get();
        main.findViewById(R.id.main_menu).performClick();
        // The menu leads to Terms, whose policy text scrolls and whose close button finishes it.
        follow(Menu.class).get().findViewById(R.id.menu_policy).performClick();
        Terms terms = follow(Terms.class).get();
        TextView policy = terms.findViewById(R.id.policy_text);
        assertTrue(policy.getText().toString().startsWith("This Privacy Policy"));
        assertTrue(policy.getMovementMethod() instanceof ScrollingMovementMethod);
        terms.findViewById(R.id.policy_close_btn).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void secondLaunchShowsTheLaunchAdAndBanner() {
        // Running verifiedMain first makes the Splash start a repeat launch, so MainActivity then
        // starts an interstitial and shows the banner in blogLayout.
        verifiedMain();
        Robolectric.buildActivity(Splash.class).setup();
        // Peeking waits for the launch without taking it, leaving it for follow to pick up.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = follow(MainActivity.class).get();
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LinearLayout banner = main.findViewById(R.id.blogLayout);
        assertEquals(View.VISIBLE, ((AdView) banner.getChildAt(0)).getVisibility());
    }

    @Test
    public void serverNoticeShowsInsteadOfTheLaunchAd() throws Exception {
        // A namainfo entry with title and desc replaces the launch interstitial with a popup
        // showing those texts, so nothing is started after MainActivity.
        backendData(data -> data.put("namainfo", new JSONArray().put(new JSONObject().put("title", "Notice").put("desc", "Servers move tonight"))));
        verifiedMain();
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        follow(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Notice", text(ShadowDialog.getLatestDialog(), R.id.pop_title));
        assertEquals("Servers move tonight", text(ShadowDialog.getLatestDialog(), R.id.pop_desc));
    }

    @Test
    public void freshProcessDrawsTheButtonFromTheLiveTunnel() {
        prefs.edit().putString("isAgree", "YES").putString("protocol", "2").apply();
        // The tunnel is started before the activity exists, as if the process had restarted with a
        // live connection.
        OpenVpnApi.startVpn(app, "client", "pass");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The connect button stays disabled until the tunnel state is read, which happens within
        // 700 ms here. It is then enabled, reads Connected, and clears
        // Appdelegate.NeedUpdateUIApp.
        assertFalse(controller.get().connect_btn.isEnabled());
        runFor(700);
        assertTrue(controller.get().connect_btn.isEnabled());
        assertEquals("Connected", controller.get().connect_text.getText().toString());
        assertFalse(Appdelegate.NeedUpdateUIApp);
    }
}
