/*
 * Static holders shared app-wide for a VPN state service, a VPN intent, a date text and a day
 * count.
 */
package com.syrinor.vpndoor;

import android.content.Intent;

import org.strongswan.android.logic.VpnStateService;

public class ActionCenteral {
    public static VpnStateService strong_state;
    public static Intent vpn_intent;
    public static String Server_date;
    public static long days;
}
