package com.syrinor.vpndoor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class Contactus {

    /**
     * The digest, with the given algorithm, of the app's signing certificate, as Tools.bytesToString writes
     * it; "" when the signature can't be read.
     */
    public static String isme(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] certificate = info.signatures[0].toByteArray();
            return Tools.bytesToString(MessageDigest.getInstance(algorithm).digest(certificate));
        } catch (Exception e) {
            return "";
        }
    }
}
