package com.syrinor.vpndoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syrinor.vpndoor.utils.ENSH;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTestBase {

    @Test
    public void firstStartRegistersVerifiesAndOpensTheMainScreen() {
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals("Welcome to VPN Door", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_title)).getText().toString());
        waitFor(() -> !prefs.getString("NTPlus", "").equals(""));
        runFor(6000);
        waitFor(() -> prefs.getString("isVerified", "").equals("YES"));
        assertEquals("com.example.partnerapp", prefs.getString("mobpk", ""));
        assertEquals("1", prefs.getString("admod", ""));
        assertEquals("stand-in/iad1", StrognSwanHelper.long1(app));
        assertEquals("stand-in/rewad", StrognSwanHelper.reward1(app));
        runFor(5000);
        MainActivity main = follow(MainActivity.class);
        assertNull(main.getIntent().getStringExtra("nama_info"));
    }
}
