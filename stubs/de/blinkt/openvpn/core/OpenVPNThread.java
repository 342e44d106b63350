/* Stand-in for OpenVPN for Android's tunnel thread: stopping marks the VPN inactive. */
package de.blinkt.openvpn.core;

public class OpenVPNThread {
    public static void stop() {
        VpnStatus.updateStateString("NOPROCESS");
    }
}
