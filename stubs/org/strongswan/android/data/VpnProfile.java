/* Stand-in for strongSwan's VPN profile: the settings the app gives, under a new UUID. */
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    private final UUID uuid = UUID.randomUUID();
    private String name;
    private String gateway;
    private String username;
    private String password;
    private String dnsServers;
    private Integer flags;
    private VpnType vpnType;

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gateway, DNS servers and flags are stored, but unlike strongSwan's profile they have no
     * getters here.
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDnsServers(String dnsServers) {
        this.dnsServers = dnsServers;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }
}
