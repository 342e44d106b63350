package com.syrinor.vpndoor.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's keys and the storage encoding of its stored values: the text's UTF-8 bytes XOR the package
 * name's bytes (cycled), then Base64 without line breaks. read(context, write(context, s)) is s.
 */
public class ENSH {
    private static final String API_KEY = "Kx7#vpnDoor@api!2";
    private static final String RELEASE_KEY_FINGERPRINT = "5d:2a:91:c0:7e:44:b8:f3:a6:19:0d:2c:8b:7e:35:f1:40:6a:9c:de";

    public static String write(Context context, String plain) {
        byte[] bytes = mask(plain.getBytes(StandardCharsets.UTF_8), context.getPackageName());
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String read(Context context, String stored) {
        byte[] bytes = mask(Base64.decode(stored, Base64.NO_WRAP), context.getPackageName());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The key of the API payloads that the app sends (app_id, app_token). */
    public static String Maxwellstring() {
        return API_KEY;
    }

    /** The release signing certificate's SHA1 fingerprint, in Tools.bytesToString form. */
    public static String Maxwellpkstring() {
        return RELEASE_KEY_FINGERPRINT;
    }

    private static byte[] mask(byte[] bytes, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return bytes;
    }
}
