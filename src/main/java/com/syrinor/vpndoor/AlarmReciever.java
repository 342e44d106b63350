/*
 * On any broadcast it stops both VPN back ends, OpenVPN and strongSwan, then tells the UI through
 * a local broadcast with the action "updateViewAfterDisconnect".
 */
package com.syrinor.vpndoor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.core.OpenVPNThread;

import org.strongswan.android.logic.CharonVpnService;

public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stop any running VPN connection and notify the UI
        try {
            // Each step sits in its own try, so a failure in one still lets the next steps run.
            OpenVPNThread.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent service = new Intent(context, CharonVpnService.class);
            service.setAction("org.strongswan.android.action.DISCONNECT");
            // The strongSwan service receives the disconnect action as a start command.
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intentx = new Intent("updateViewAfterDisconnect");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
