/* Stand-in for strongSwan's tunnel service (no tunnel): the DISCONNECT action ends the state service's connection. */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;

public class CharonVpnService extends VpnService {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.action.DISCONNECT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other intent, including one asking to connect, is ignored here; strongSwan's service
        // would set up a tunnel for it.
        if (intent != null && DISCONNECT_ACTION.equals(intent.getAction())) {
            bindService(new Intent(this, VpnStateService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ((VpnStateService.LocalBinder) service).getService().disconnect();
                    unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, BIND_AUTO_CREATE);
        }
        return START_NOT_STICKY;
    }
}
