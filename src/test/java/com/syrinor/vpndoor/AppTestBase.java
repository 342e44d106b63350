package com.syrinor.vpndoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import backend.BackendServer;

import com.syrinor.vpndoor.utils.NamaPermission;

import de.blinkt.openvpn.core.OpenVPNThread;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.strongswan.android.logic.VpnStateService;

/**
 * The host's part of a run, shared by the tests: the device's ANDROID_ID, the backend stand-in, the strongSwan
 * state service bound as the system would, process-wide state as in a fresh process, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String DEVICE = "a1b2c3d4e5f60718";

    Application app;
    SharedPreferences prefs;
    VpnStateService vpnState;

    @Before
    public void setUpHost() throws Exception {
        // Frames (the splash bar's animation) follow the main looper's clock instead of jumping ahead.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        BackendServer.start(BackendServer.DEFAULT_DATA);
        BackendServer.records.clear();
        vpnState = bindVpnStateService(app);
        freshProcess();
    }

    static VpnStateService bindVpnStateService(Application app) {
        VpnStateService service = Robolectric.setupService(VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class), service.onBind(null));
        return service;
    }

    /** What a new process starts with: no loaded ads, no notice, the button to redraw, no OpenVPN tunnel. */
    static void freshProcess() throws Exception {
        dropAds();
        NamaPermission.isNama = false;
        Appdelegate.NeedUpdateUIApp = true;
        MainActivity.baduser = false;
        OpenVPNThread.stop();
    }

    static void dropAds() throws Exception {
        for (String ad : new String[]{"AdAC", "AdAD", "AdBC", "AdSP"}) {
            Object slot = field(Class.forName("com.syrinor.vpndoor.utils." + ad), "slot").get(null);
            field(slot.getClass(), "loaded").set(slot, null);
        }
        field(Class.forName("com.syrinor.vpndoor.utils.RewardUsers"), "rewardedAd").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Replaces the backend's content with the default data changed by edit. */
    interface DataEdit {
        void edit(JSONObject data) throws JSONException;
    }

    static void backendData(DataEdit edit) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(BackendServer.DEFAULT_DATA).toPath()), StandardCharsets.UTF_8));
        edit.edit(data);
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        BackendServer.start(file.getPath());
    }

    /** Runs the main looper, its clock a frame at a time, until condition holds (requests answer in real time). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            sleep(5);
        }
    }

    /** Moves the main looper's clock by millis in small steps, giving requests real time to answer. */
    static void runFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    /** The next start of that activity that the app asked for, or null. */
    Intent started(Class<? extends Activity> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The next service start with that action that the app asked for, or null. */
    Intent startedServiceAction(String action) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A first start (Splash, the token, verification) up to the main screen, the policy already agreed. */
    ActivityController<MainActivity> verifiedMain() {
        prefs.edit().putString("isAgree", "YES").apply();
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> !prefs.getString("NTPlus", "").equals(""));
        runFor(6000);
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
        runFor(5000);
        ActivityController<MainActivity> main = follow(MainActivity.class);
        // its first 700 ms, after which a fresh process redraws the button from the live tunnel
        runFor(800);
        return main;
    }

    /** Starts the activity that the app last asked for, as the system would, and returns it created and resumed. */
    <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent intent = started(type);
        if (intent == null) {
            throw new AssertionError("the app started no " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
