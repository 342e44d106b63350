/* Stand-in for strongSwan's VPN types (the strongSwan Android library is not served). */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP(VpnTypeFeature.USER_PASS);

    public enum VpnTypeFeature {
        USER_PASS
    }

    private final VpnTypeFeature[] features;

    VpnType(VpnTypeFeature... features) {
        this.features = features;
    }

    public boolean has(VpnTypeFeature feature) {
        for (VpnTypeFeature f : features) {
            if (f == feature) {
                return true;
            }
        }
        return false;
    }
}
