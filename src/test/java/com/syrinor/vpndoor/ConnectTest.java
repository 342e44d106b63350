/*
 * Drives MainActivity's connect and disconnect paths under Robolectric on the host that
 * AppTestBase prepares. Most tests reach the verified main screen and tap its buttons. They then
 * perform, through reflection, the steps that follow the integrity check, which never opens here.
 * They check tunnel states, stored preferences, backend records, started activities, dialogs and
 * toasts. The connected helper chains protocol choice, tapStart and connectBehindCheck. The last
 * tests cover the clock label and the two alarm receivers on their own.
 */
package com.syrinor.vpndoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.BackendServer;

import com.google.android.gms.ads.AdActivity;
import com.syrinor.vpndoor.Services.Strongswan;
import com.syrinor.vpndoor.models.ServersModel;
import com.syrinor.vpndoor.pops.DisconnectPop;
import com.syrinor.vpndoor.pops.RecommandProtocolPop;
import com.syrinor.vpndoor.utils.SharedPreferenceHelper;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService;

public class ConnectTest extends AppTestBase {

    /** Taps Start with the VPN consent given: the app runs up to the integrity check, which stays closed here. */
    private static void tapStart(MainActivity main) {
        // A null prepare result means consent is already given, so the tap starts no consent
        // screen.
        ShadowVpnService.setPrepareResult(null);
        main.connect_btn.performClick();
        // Lets the work that the click posted run on the main looper.
        runFor(100);
    }

    /** What controllerconnectionvpn does behind the integrity check for the current server, the screen as the tap left it. */
    private void connectBehindCheck(MainActivity main) throws Exception {
        // The parameter is a boxed Integer, so the lookup must name Integer.class; int.class would
        // find nothing.
        Method button = MainActivity.class.getDeclaredMethod("ConnectBtnStatus", Integer.class);
        button.setAccessible(true);
        button.invoke(main, 2);
        // Sets what the connect path behind the check would set, before either tunnel starts.
        main.isConnecting = true;
        ServersModel server = main.currentvpn;
        if (server.getProtocol().equals("1")) {
            // Unregistering first keeps the listener from being registered twice if the screen had
            // already added it.
            vpnState.unregisterListener(main.mListener);
            vpnState.registerListener(main.mListener);
            vpnState.connect(Strongswan.createProfile(main, server.getUsername(), server.getPass(), server.getIP(), server.getPem(), main.secretB), true);
        } else {
            OpenVpnApi.startVpn(main, server.getPem(), server.getPass());
        }
        // Waits up to waitFor's 15 seconds for status 1.
        waitFor(() -> main.status == 1);
    }

    private MainActivity connected(ActivityController<MainActivity> controller, TextView protocol) throws Exception {
        MainActivity main = controller.get();
        // With no ads loaded, Start takes the path without the before-connect interstitial, which
        // the deferral test needs loaded.
        dropAds();
        protocol.performClick();
        tapStart(main);
        connectBehindCheck(main);
        return main;
    }

    private static ServersModel first(MainActivity main, String protocol) {
        // get() throws if the list has no server of that protocol.
        return main.serverList.stream().filter(server -> server.getProtocol().equals(protocol)).findFirst().get();
    }

    private void assertRecorded(String record) {
        // Reports reach the backend over real requests, so this waits for the record instead of
        // checking once.
        waitFor(() -> BackendServer.records.contains(record));
    }

    @Test
    public void consentIsAskedAndAClosedIntegrityCheckEndsTheAttempt() throws Exception {
        MainActivity main = verifiedMain().get();
        dropAds();
        // With no prepare result set, the tap asks for VPN consent with request code 100.
        main.connect_btn.performClick();
        assertEquals("Connecting", main.connect_text.getText().toString());
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, consent.requestCode);
        // A refused consent only shows a toast.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Deny !! ", ShadowToast.getTextOfLatestToast());
        // Consent is given before OK this time, so the app goes on to the integrity check, which
        // stays closed: the attempt ends on the first server, with status 0 and a toast.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals(main.serverList.get(0), main.currentvpn);
        assertEquals(Integer.valueOf(0), main.status);
        assertEquals("Start", main.connect_text.getText().toString());
        assertEquals("Please Try Again Later...", ShadowToast.getTextOfLatestToast());
        // Ten looper seconds show that nothing follows: no tunnel, no status=1 report and no
        // connected screen.
        runFor(10000);
        assertEquals(VpnStateService.State.DISABLED, vpnState.getState());
        assertFalse(VpnStatus.isVPNActive());
        assertFalse(BackendServer.records.toString().contains("status=1"));
        assertNull(started(ConnectedActivity.class));
    }

    @Test
    public void aDestroyedMainScreenLetsGoOfBroadcastsAndTheTunnelState() throws Exception {
        ActivityController<MainActivity> controller = verifiedMain();
        MainActivity main = connected(controller, controller.get().p_IKEv2);
        // The screen is destroyed while the IKEv2 tunnel is up, so the steps below would reach it
        // only through receivers or listeners it kept.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("changeLocation").putExtra("isAutomatic", "NO").putExtra("selected_server", main.serverList.get(1)));
        // Removing protocol shows whether a listener that is still registered would store it again
        // on the new connection.
        prefs.edit().remove("protocol").apply();
        vpnState.disconnect();
        // A new strongSwan connection with other credentials only produces state changes for any
        // listener that is left.
        vpnState.connect(Strongswan.createProfile(app, "u", "p", "127.0.0.2", "", main.secretB), true);
        runFor(1000);
        // The broadcast didn't reach the destroyed screen, so the screen still holds Automatic.
        assertEquals("Automatic", main.locationSelected);
        assertEquals("", prefs.getString("protocol", ""));
    }

    @Test
    public void startNeedsInternetAndAServerList() throws Exception {
        // MainActivity is built directly, without Splash, against a backend in maintenance, and
        // its first tap only shows a toast.
        backendData(data -> data.put("maintenance", true));
        prefs.edit().putString("isAgree", "YES").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connect_btn.performClick();
        assertEquals("Please wait ...", ShadowToast.getTextOfLatestToast());
        // A null active network makes the tap stop at the internet check, and the status stays 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.connect_btn.performClick();
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), main.status);
    }

    @Test
    public void ikev2ConnectionStoresTheServerReportsItAndOpensTheConnectedScreen() throws Exception {
        ActivityController<MainActivity> controller = verifiedMain();
        MainActivity main = connected(controller, controller.get().p_IKEv2);
        ServersModel server = main.currentvpn;
        assertEquals("1", server.getProtocol());
        assertEquals(VpnStateService.State.CONNECTED, vpnState.getState());
        // The connected steps store the protocol, address, server name and start time, and report
        // status=1.
        assertEquals("1", prefs.getString("protocol", ""));
        assertEquals(server.getIP(), prefs.getString("current_ip", ""));
        assertEquals(server.getServerName(), prefs.getString("current_server_name", ""));
        assertTrue(SharedPreferenceHelper.getConnectionTimer(app) > 0);
        assertRecorded("StatusUser device=" + DEVICE + " ip_sever=" + server.getIP() + " status=1");
        // The label stays Connecting for five looper seconds after status 1 and reads Connected by
        // the sixth.
        runFor(5000);
        assertEquals("Connecting", main.connect_text.getText().toString());
        runFor(1000);
        assertEquals("Connected", main.connect_text.getText().toString());
        ConnectedActivity screen = follow(ConnectedActivity.class).get();
        assertEquals(server.getServerName(), ((TextView) screen.findViewById(R.id.servername_text)).getText().toString());
        assertEquals(server.getIP(), ((TextView) screen.findViewById(R.id.ip_text)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.location_logo)).getDrawable()).getBitmap());
    }

    @Test
    public void openVpnConnectionReachesTheConnectedScreenToo() throws Exception {
        ActivityController<MainActivity> controller = verifiedMain();
        MainActivity main = connected(controller, controller.get().p_openvpn);
        // The OpenVPN path is checked through VpnStatus, with protocol stored as "2".
        assertTrue(VpnStatus.isVPNActive());
        assertEquals("2", prefs.getString("protocol", ""));
        assertRecorded("StatusUser device=" + DEVICE + " ip_sever=" + main.currentvpn.getIP() + " status=1");
        runFor(6000);
        assertEquals("Connected", main.connect_text.getText().toString());
        follow(ConnectedActivity.class);
    }

    @Test
    public void beforeConnectAdDefersTheConnectedStepsUntilItCloses() throws Exception {
        ActivityController<MainActivity> controller = verifiedMain();
        MainActivity main = controller.get();
        // There is no dropAds here, so a loaded before-connect ad starts AdActivity on the tap.
        tapStart(main);
        assertNotNull(started(AdActivity.class));
        connectBehindCheck(main);
        // The tunnel is connected but the ad is still open, so nothing is stored yet.
        assertEquals("", prefs.getString("current_ip", ""));
        // Pausing and resuming plays the ad's screen coming and going, which runs the deferred
        // connected steps.
        controller.pause().resume();
        assertEquals(main.currentvpn.getIP(), prefs.getString("current_ip", ""));
        assertRecorded("StatusUser device=" + DEVICE + " ip_sever=" + main.currentvpn.getIP() + " status=1");
    }

    @Test
    public void failedAttemptsFallBackToAnotherProtocolThenRecommendIt() throws Exception {
        MainActivity main = verifiedMain().get();
        dropAds();
        ShadowVpnService.setPrepareResult(null);
        // The boolean and Integer parameters must be named exactly, the second one boxed.
        Method next = MainActivity.class.getDeclaredMethod("getNeedeItems", boolean.class, Integer.class);
        next.setAccessible(true);
        // Traced from the asserts: one IKEv2 failure and none on OpenVPN gives the first OpenVPN
        // server, no IKEv2 failure gives the first IKEv2 server, and one failure on each gives the
        // list's third entry.
        main.ikfailingTry = 1;
        next.invoke(main, true, 2);
        assertEquals(first(main, "2"), main.currentvpn);
        main.ikfailingTry = 0;
        next.invoke(main, true, 2);
        assertEquals(first(main, "1"), main.currentvpn);
        main.ikfailingTry = 1;
        main.opfailingTry = 1;
        next.invoke(main, true, 2);
        assertEquals(main.serverList.get(2), main.currentvpn);

        // With 3 as the second argument, the app asks through RecommandProtocolPop, here naming
        // OpenVPN; Retry then takes the list's fourth entry.
        next.invoke(main, true, 3);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.pop_desc).contains("OpenVPN"));
        RecommandProtocolPop.retryBtn.performClick();
        assertEquals(main.serverList.get(3), main.currentvpn);
        // Two OpenVPN failures make the offer name IKEv2 instead.
        main.opfailingTry = 2;
        next.invoke(main, true, 3);
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("Use IKEv2", ((TextView) pop.findViewById(R.id.pop_submit)).getText().toString());
        // Accepting closes the pop and leaves a three-entry list whose first entry, the current
        // server, uses protocol "1".
        RecommandProtocolPop.main_btn.performClick();
        assertFalse(pop.isShowing());
        assertEquals(3, main.serverList.size());
        assertEquals("1", main.currentvpn.getProtocol());
        assertEquals(main.serverList.get(0), main.currentvpn);
    }

    @Test
    public void disconnectAfterTheAdStopsTheTunnelsAndReports() throws Exception {
        ActivityController<MainActivity> controller = verifiedMain();
        MainActivity main = connected(controller, controller.get().p_openvpn);
        // Six looper seconds bring the Connected label, after which the tap asks whether to
        // disconnect.
        runFor(6000);
        follow(ConnectedActivity.class);
        main.connect_btn.performClick();
        assertEquals("Disconnect", text(ShadowDialog.getLatestDialog(), R.id.pop_title));
        runFor(100);
        // Confirming shows the disconnect interstitial first, and the OpenVPN tunnel stays up
        // until the screen resumes after it.
        DisconnectPop.disconnectOk.performClick();
        assertEquals("com.google.android.gms.ads.AdActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(VpnStatus.isVPNActive());
        controller.pause().resume();
        // After the ad, the tunnel is down, the button reads Start, the disconnect count is 1, the
        // start time is cleared, the pop is closed and status=0 is reported.
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Start", main.connect_text.getText().toString());
        assertEquals(1, prefs.getInt("userDisConnectCount", 0));
        assertEquals(0, SharedPreferenceHelper.getConnectionTimer(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertRecorded("StatusUser device=" + DEVICE + " ip_sever=" + main.currentvpn.getIP() + " status=0");
    }

    @Test
    public void ratePromptComesAtTheListedDisconnectsUntilRated() throws Exception {
        MainActivity main = verifiedMain().get();
        dropAds();
        // Each row holds the disconnect count before the tap, the stored isUserRated, and whether
        // the rating question must show. The count rises by one per disconnect, so an unrated user
        // is asked at 3 and not at 4, and a rated user is not asked at 6.
        Object[][] cases = {{2, "", true}, {3, "", false}, {5, "YES", false}};
        for (Object[] c : cases) {
            prefs.edit().putInt("userDisConnectCount", (Integer) c[0]).putString("isUserRated", (String) c[1]).apply();
            // Status 1 and the flag make the tap take the disconnect path without a real tunnel.
            main.status = 1;
            main.CallDisconnectPopAfterConnected = true;
            main.connect_btn.performClick();
            DisconnectPop.disconnectOk.performClick();
            assertEquals((Integer) c[0] + 1, prefs.getInt("userDisConnectCount", 0));
            Dialog latest = ShadowDialog.getLatestDialog();
            assertEquals("count " + c[0], c[2], latest.isShowing() && text(latest, R.id.pop_title).equals("Enjoying VPN Door?"));
            // Lets each round's work settle before the next round starts.
            runFor(1000);
        }
        // With count 5 and no rating, the sixth disconnect asks, and Rate Us opens the market
        // listing and stores YES.
        prefs.edit().putInt("userDisConnectCount", 5).putString("isUserRated", "").apply();
        main.status = 1;
        main.connect_btn.performClick();
        DisconnectPop.disconnectOk.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_second).performClick();
        assertEquals("market://details?id=com.syrinor.vpndoor", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("YES", prefs.getString("isUserRated", ""));
    }

    @Test
    public void clockCountsFromTheStoredStartTime() {
        prefs.edit().putString("isAgree", "YES").putString("protocol", "2").apply();
        // A live OpenVPN tunnel and protocol "2" make the screen treat the stored time as a
        // running connection.
        OpenVpnApi.startVpn(app, "client", "pass");
        SharedPreferenceHelper.setConnectionTimer(app, System.currentTimeMillis() - 3_731_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 800 ms covers the screen's first redraw from the live tunnel, which starts the clock.
        runFor(800);
        assertEquals("01:02:06", main.timmer_lbl.getText().toString());
        // 53 looper seconds take the label from 01:02:06 to 01:02:59, and one more rolls it over
        // to 01:03:00, so it ticks with the looper clock and carries seconds into minutes.
        for (int second = 0; second < 53; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("01:02:59", main.timmer_lbl.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:03:00", main.timmer_lbl.getText().toString());
    }

    @Test
    public void twoHourAlarmStopsTheTunnelsAndResetsTheScreen() throws Exception {
        ActivityController<MainActivity> controller = verifiedMain();
        MainActivity main = connected(controller, controller.get().p_IKEv2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm limit = alarms.getNextScheduledAlarm();
        // The limit is two hours, 7,200,000 ms from now, allowing one second either way.
        assertEquals(7_200_000, limit.triggerAtTime - System.currentTimeMillis(), 1000);
        Intent fired = shadowOf(limit.operation).getSavedIntent();
        assertEquals(AlarmReciever.class.getName(), fired.getComponent().getClassName());
        // Fired by hand, the receiver sends strongSwan's disconnect action, resets the screen and
        // leaves no alarm scheduled.
        new AlarmReciever().onReceive(app, fired);
        assertNotNull(startedServiceAction("org.strongswan.android.action.DISCONNECT"));
        runFor(100);
        assertEquals("Start", main.connect_text.getText().toString());
        assertEquals(VpnStateService.State.DISABLED, vpnState.getState());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void connectTimeoutReportsTheServerToTheProblemAddress() throws Exception {
        MainActivity main = verifiedMain().get();
        Method report = MainActivity.class.getDeclaredMethod("ReportProblemAPI", String.class);
        report.setAccessible(true);
        // The record names the device and the given address.
        report.invoke(main, "127.0.0.3");
        assertRecorded("ReportProblem device=" + DEVICE + " ip_sever=127.0.0.3");
    }

    @Test
    public void alarmRepeatsEveryMinuteAndToastsUntilCancelled() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Alarm alarm = new Alarm();
        alarm.setAlarm(app);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(manager).getNextScheduledAlarm();
        // The alarm repeats every 60,000 ms as a wakeup alarm on wall-clock time; its receiver
        // shows a toast and has released its wake lock by the time it returns.
        assertEquals(60000, scheduled.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        alarm.onReceive(app, shadowOf(scheduled.operation).getSavedIntent());
        assertEquals("Alarm !!!!!!!!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        alarm.cancelAlarm(app);
        assertNull(shadowOf(manager).getNextScheduledAlarm());
    }
}
