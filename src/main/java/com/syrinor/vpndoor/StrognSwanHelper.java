/*
 * Keeps string settings in the default SharedPreferences in encoded form. write Base64-encodes the
 * value, passes it through ENSH.write and stores the result under the caller's key. Each reader
 * undoes this for one fixed key, applying ENSH.read, then Base64 decoding, then UTF-8 conversion.
 * Readers return "" both when the key was never written and when it holds "", so callers cannot
 * tell an absent setting from an empty one. Writers must use the exact key names the readers look
 * up: "bad1" to "bad5", "iad1" to "iad5" and "rewad".
 */
package com.syrinor.vpndoor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.syrinor.vpndoor.utils.ENSH;

import java.nio.charset.StandardCharsets;

public class StrognSwanHelper {


    /**
     * value.getBytes() uses the platform charset, which is UTF-8 on Android and matches the
     * readers' decoding. A null value throws NullPointerException. For example, "abc" becomes
     * "YWJj" before ENSH.write, and blog1 turns it back into "abc" as long as ENSH.read reverses
     * ENSH.write.
     */
    public static void write(Context context, String key, String value) {
        String token = ENSH.write(context, Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new token.
        sharedPreferences.edit().putString(key, token).apply();
    }

    //Read configurations
    public static String blog1(Context context) {
        // Reads key "bad1". The readers below repeat these steps and differ only in the key they
        // read.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("bad1", "");
        // A missing key falls back to "", which is also what is returned, so ENSH.read is never
        // called for an unset value.
        if (!token.equals("")) {
            // Runs write's steps in reverse order. A stored token that is not Base64 after
            // ENSH.read makes Base64.decode throw IllegalArgumentException.
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";

    }

    public static String blog2(Context context) {
        // Same steps as blog1, reading key "bad2".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("bad2", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String blog3(Context context) {
        // Same steps as blog1, reading key "bad3".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("bad3", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String blog4(Context context) {
        // Same steps as blog1, reading key "bad4".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("bad4", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String blog5(Context context) {
        // Same steps as blog1, reading key "bad5".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("bad5", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String long1(Context context) {
        // long1 to long5 read the keys "iad1" to "iad5", not keys named after the methods, so
        // writers must use those names.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("iad1", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String long2(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("iad2", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String long3(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("iad3", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String long4(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("iad4", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";


    }

    public static String long5(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("iad5", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static String reward1(Context context) {
        // Reads the key "rewad", spelled exactly as written here.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sharedPreferences.getString("rewad", "");
        if (!token.equals("")) {
            return new String(Base64.decode(ENSH.read(context, token).getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return "";
    }



}
