/*
 * Holds one server's fields with plain getters and setters. Nothing is checked or defaulted, so
 * any field left unset is null. The fields travel with the object when it is serialized into
 * intent extras.
 */
package com.syrinor.vpndoor.models;

import java.io.Serializable;

/**
 * One VPN server of the list; Serializable so that MainActivity and Locations can hand it on in intents.
 */
public class ServersModel implements Serializable {
    /**
     * Locations also uses this to name the flag drawable, with dashes dropped.
     */
    private String country;
    private String serverName;
    private String username;
    private String IP;
    private String pass;
    /**
     * For IKEv2 it goes to Strongswan.createProfile with the credentials; for OpenVPN it is the
     * first argument of OpenVpnApi.startVpn, next to pass.
     */
    private String pem;
    /**
     * "1" means IKEv2 and "2" means OpenVPN, as RecommandProtocolPop and ConnectTest read it.
     */
    private String protocol;
    private Boolean isSelected;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPem() {
        return pem;
    }

    public void setPem(String pem) {
        this.pem = pem;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
