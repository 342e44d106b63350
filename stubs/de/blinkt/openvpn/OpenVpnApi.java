/*
 * Stand-in for the OpenVPN for Android library (not served; no tunnel): starting marks the VPN active and
 * announces it with the local broadcast "connectionState", state "CONNECTED".
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.core.VpnStatus;

public class OpenVpnApi {
    public static void startVpn(Context context, String inlineConfig, String password) {
        VpnStatus.updateStateString("CONNECTED");
        Intent state = new Intent("connectionState");
        state.putExtra("state", "CONNECTED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(state);
    }
}
