/*
 * Runs the whole app start as one test and records each screen along the way. Time advances in 50
 * ms steps on the main looper. Robolectric only records the activities the app asks to start, so
 * the loop builds each one itself. show prints the visible texts of a view tree and renders the
 * tree to a numbered PNG, with collectTexts walking the tree depth-first. The screens counter
 * orders the files in the sequence they were shown.
 */
package com.syrinor.vpndoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.syrinor.vpndoor.models.ServersModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the app under Robolectric, its host here, launched as the launcher does. The host's
 * part (AppTestBase): the backend stand-in (with the data file -Ddata=FILE), the device's ANDROID_ID, the
 * strongSwan state service bound. Then the main looper runs in real time and each activity the app starts
 * is started; each screen and pop is printed and saved as target/screens/N-NAME.png. It stops once the main
 * screen shows its servers, or after 30 seconds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * Incremented before use, so the first file is named 1-Splash.png.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // BackendServer.start binds the server only once per JVM but re-reads the data file on
        // every call.
        BackendServer.start(System.getProperty("data", BackendServer.DEFAULT_DATA));
        Activity current = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        show(current.getClass().getSimpleName(), current.getWindow().getDecorView());
        Dialog dialog = null;
        // 600 steps of 50 ms. Each step idles the looper for 50 ms and also sleeps 50 ms of real
        // time, so the ANRequest worker threads and the backend threads can answer. A full run
        // therefore takes at least 30 seconds of wall time.
        for (long time = 0; time < 30000; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Dialog latest = ShadowDialog.getLatestDialog();
            // Comparing with the last pop saved means each pop is shown once; dismissed pops are
            // skipped.
            if (latest != dialog && latest != null && latest.isShowing()) {
                dialog = latest;
                show("pop", dialog.getWindow().getDecorView());
            }
            // Drains every start request queued during this step and builds each activity, because
            // Robolectric does not launch them.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Activity next = Robolectric.buildActivity(type, started).setup().get();
                show(type.getSimpleName(), next.getWindow().getDecorView());
                // Only MainActivity becomes current; other activities are saved once but not
                // watched.
                if (next instanceof MainActivity) {
                    current = next;
                }
            }
            // serverList fills asynchronously, so the loop ends only once it holds at least one
            // server.
            if (current instanceof MainActivity && ((MainActivity) current).serverList.size() > 0) {
                show("MainActivity", current.getWindow().getDecorView());
                System.out.println("servers:");
                for (ServersModel server : ((MainActivity) current).serverList) {
                    // Protocol "1" prints as IKEv2, and any other value as OpenVPN.
                    System.out.println("  " + server.getServerName() + " (" + server.getCountry() + ", " + (server.getProtocol().equals("1") ? "IKEv2" : "OpenVPN") + ")");
                }
                return;
            }
        }
    }

    private void show(String name, View root) throws IOException {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + ":" + texts);
        // Measures at exactly 480 px wide and at most 800 px high, then lays out at that size, so
        // the image does not depend on the window. Taller content is cut at 800 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Math.max keeps both sides at least 1 px, because Bitmap.createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getMeasuredWidth()), Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++screens) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Texts longer than 80 characters are cut to 80 characters followed by "...".
            texts.append(" [").append(text.length() > 80 ? text.substring(0, 80) + "..." : text).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
