/*
 * Builds the app's single strongSwan IKEv2-EAP profile and, when a check passes, installs a
 * certificate in strongSwan's local trust store. createProfile first calls testCert. testCert
 * compares Contactus.isme with ENSH.Maxwellpkstring and, on a match, decodes the Base64
 * certificate with parseCertificate and adds it with storeCertificate. createProfile then replaces
 * every stored profile with a new one and returns a Bundle with its id, credentials, name and
 * password flag. The public action and extra strings use strongSwan's own org.strongswan.android
 * namespace.
 */
package com.syrinor.vpndoor.Services;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.syrinor.vpndoor.Contactus;
import com.syrinor.vpndoor.utils.ENSH;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.utils.Utils;

public class Strongswan {


    /**
     * Bundle keys that createProfile fills in, alongside the plain "_uuid", "username" and
     * "password" keys.
     */
    private static final String PROFILE_NAME = "PROFILE_NAME";
    private static final String PROFILE_REQUIRES_PASSWORD = "REQUIRES_PASSWORD";

    /**
     * The intent extra key and the two action names below are spelled in strongSwan's namespace,
     * so intents built with them carry that library's names.
     */
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    public static final String DISCONNECT = "org.strongswan.android.action.DISCONNECT";

    public final static String START_PROFILE = "org.strongswan.android.action.START_PROFILE";


    public static Bundle createProfile(Context context, String username,String password,String gw, String cert,String big) {




        testCert(context,cert,big);
        VpnProfile vpnProfile = new VpnProfile();
        vpnProfile.setUsername(username);
        vpnProfile.setPassword(password);
        vpnProfile.setFlags(7);
        vpnProfile.setGateway(gw);
        vpnProfile.setName("VPN Door");
        vpnProfile.setDnsServers("1.1.1.1");
        // IKEv2 with EAP is the username and password type, so the USER_PASS feature check that
        // fills PROFILE_REQUIRES_PASSWORD depends on this choice.
        vpnProfile.setVpnType(VpnType.IKEV2_EAP);
        VpnProfileDataSource vpnProfileDataSource = new VpnProfileDataSource(context);
        // open() has to come before the queries, and close() follows the insert.
        vpnProfileDataSource.open();
        // Every existing profile is deleted before the insert, so repeated calls never pile up
        // profiles and only the newest one remains in the data source.
        for (VpnProfile vp : vpnProfileDataSource.getAllVpnProfiles()){
            vpnProfileDataSource.deleteVpnProfile(vp);
        }
        vpnProfileDataSource.insertProfile(vpnProfile);
        vpnProfileDataSource.close();
        Bundle bundle = new Bundle();
        // The UUID is read after insertProfile and returned as a string under "_uuid", so the
        // receiver can refer to the stored profile.
        bundle.putString("_uuid", vpnProfile.getUUID().toString());
        bundle.putString("username", vpnProfile.getUsername());
        bundle.putString("password", vpnProfile.getPassword());
        bundle.putBoolean(PROFILE_REQUIRES_PASSWORD, vpnProfile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS));
        bundle.putString(PROFILE_NAME, vpnProfile.getName());
        return bundle;
    }



    /**
     * Returns false, with the stack trace printed, if any step throws, including an unavailable
     * "LocalCertificateStore" key store type, and true otherwise. testCert ignores this result.
     */
    private static boolean storeCertificate(X509Certificate cert) {
        try {
            KeyStore localTrust = KeyStore.getInstance("LocalCertificateStore");
            // A KeyStore must be loaded before entries can be set, or it throws KeyStoreException.
            // Passing null for both the stream and the password initializes it without input.
            localTrust.load(null, null);
            localTrust.setCertificateEntry(null, cert);
            // Resetting the manager makes it reload its certificates, so the newly stored entry
            // can be seen.
            TrustedCertificateManager.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private static X509Certificate parseCertificate(String cert) {
        // Malformed Base64 throws before the try block is reached, while
        // an unparseable certificate returns null.
        byte[] decoded = Base64.decode(cert, Base64.DEFAULT);
        InputStream inputStream = new ByteArrayInputStream(decoded);

        final CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
            // An "X.509" factory yields X509Certificate objects, which is why the cast holds.
            return (X509Certificate) cf.generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hex-encodes the SHA-1 digest of the certificate's encoded public key with Utils.bytesToHex,
     * and returns null only if SHA-1 is unavailable.
     */
    private static String getKeyId(Certificate cert)
    {
        try {
            return Utils.bytesToHex(MessageDigest.getInstance("SHA1").digest(cert.getPublicKey().getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    static public X509Certificate testCert(Context context, String cert, String big)
    {

        // The certificate is decoded and stored only when isme(context, big) equals
        // ENSH.Maxwellpkstring(). Otherwise nothing is stored and null is returned. The boolean
        // result of storeCertificate is ignored.
        if (Contactus.isme(context, big).equals(ENSH.Maxwellpkstring())){
            // If parsing failed, certificate is null, and that null is what gets passed on and
            // returned.
            X509Certificate certificate = parseCertificate(cert);
            storeCertificate(certificate);
            return certificate;

        }
        return null;
    }






}
