package com.syrinor.vpndoor.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stored start time of the current connection (0 when there is none), and the fingerprint format.
 */
public class SharedPreferenceHelper {
    private static final String CONNECTION_TIME = "connection_time";

    public static void setConnectionTimer(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(CONNECTION_TIME, time).apply();
    }

    /** Another name for setConnectionTimer: 0 clears the start time. */
    public static void setConnectionTime(Context context, long time) {
        setConnectionTimer(context, time);
    }

    public static long getConnectionTimer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(CONNECTION_TIME, 0);
    }

    /** Plain hex in the form Tools.bytesToString writes: "A0FF" gives "a0:ff". */
    public static String StringBuilder(String hex) {
        StringBuilder builder = new StringBuilder();
        String lower = hex.toLowerCase();
        for (int i = 0; i + 1 < lower.length(); i += 2) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(lower, i, i + 2);
        }
        return builder.toString();
    }
}
