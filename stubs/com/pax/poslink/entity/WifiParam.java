// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.entity;

/** A Wi-Fi set-up for the terminal. */
public class WifiParam {
    private String localIp;
    private String gateway;
    private String subnetMask;
    private int networkPrefixLength;
    private boolean dhcp;

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public int getNetworkPrefixLength() {
        return networkPrefixLength;
    }

    public void setNetworkPrefixLength(int networkPrefixLength) {
        this.networkPrefixLength = networkPrefixLength;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void setDns1(String dns1) {
    }

    public void setDns2(String dns2) {
    }

    public void setReconnect(boolean reconnect) {
    }
}
