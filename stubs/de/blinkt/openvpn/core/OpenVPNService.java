/* Stand-in for OpenVPN for Android's tunnel service (no tunnel). */
package de.blinkt.openvpn.core;

import android.net.VpnService;

public class OpenVPNService extends VpnService {
}
