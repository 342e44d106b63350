/* Stand-in for strongSwan's profile store: the profiles of this process, kept in memory by UUID. */
package org.strongswan.android.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VpnProfileDataSource {
    private static final Map<String, VpnProfile> PROFILES = new LinkedHashMap<>();

    /**
     * The context is unused, and open and close do nothing, since profiles live only in the static
     * map.
     */
    public VpnProfileDataSource(Context context) {
    }

    public VpnProfileDataSource open() {
        return this;
    }

    public void close() {
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        synchronized (PROFILES) {
            PROFILES.put(profile.getUUID().toString(), profile);
        }
        return profile;
    }

    public boolean deleteVpnProfile(VpnProfile profile) {
        synchronized (PROFILES) {
            return PROFILES.remove(profile.getUUID().toString()) != null;
        }
    }

    public VpnProfile getVpnProfile(String uuid) {
        synchronized (PROFILES) {
            return PROFILES.get(uuid);
        }
    }

    public List<VpnProfile> getAllVpnProfiles() {
        synchronized (PROFILES) {
            return new ArrayList<>(PROFILES.values());
        }
    }
}
