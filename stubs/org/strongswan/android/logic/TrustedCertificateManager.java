/* Stand-in for strongSwan's trusted-certificate cache: nothing to load or reset without the library. */
package org.strongswan.android.logic;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    public TrustedCertificateManager load() {
        return this;
    }

    public void reset() {
    }
}
