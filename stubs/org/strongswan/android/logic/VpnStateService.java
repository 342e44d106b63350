/*
 * Stand-in for strongSwan's VPN state service (no tunnel): connect(bundle, ...) takes the profile that the
 * bundle's "_uuid" names and moves DISABLED -> CONNECTING, then CONNECTED on the main looper; disconnect()
 * moves back to DISABLED. The listeners are told of each change.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.DISABLED;
    private VpnProfile profile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public VpnProfile getProfile() {
        return profile;
    }

    /**
     * fromScratch is ignored and no tunnel is started; the move to CONNECTED comes on a later
     * main-looper turn, and is skipped if a disconnect or a newer connect comes first.
     */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        VpnProfile requested = new VpnProfileDataSource(this).open().getVpnProfile(profileInfo.getString("_uuid"));
        if (requested == null) {
            return;
        }
        profile = requested;
        setState(State.CONNECTING);
        handler.post(() -> {
            if (state == State.CONNECTING && profile == requested) {
                setState(State.CONNECTED);
            }
        });
    }

    public void disconnect() {
        profile = null;
        setState(State.DISABLED);
    }

    private void setState(State newState) {
        state = newState;
        for (VpnStateListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged();
        }
    }
}
