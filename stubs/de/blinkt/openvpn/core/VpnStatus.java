/* Stand-in for OpenVPN for Android's status: whether the (absent) tunnel is up. */
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {
    private static volatile boolean active;

    public static void initLogCache(File cacheDir) {
    }

    public static void updateStateString(String state) {
        active = "CONNECTED".equals(state);
    }

    public static boolean isVPNActive() {
        return active;
    }
}
