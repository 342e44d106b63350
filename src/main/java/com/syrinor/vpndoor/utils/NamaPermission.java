package com.syrinor.vpndoor.utils;

/**
 * Whether the backend sent a notice (namainfo) in this process; MainActivity then shows it instead of the
 * launch ad.
 */
public class NamaPermission {
    public static boolean isNama = false;

    public static void changePermision(boolean permission) {
        isNama = permission;
    }
}
