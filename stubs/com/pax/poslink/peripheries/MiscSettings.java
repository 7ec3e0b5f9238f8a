// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.entity.WifiParam;

/** The terminal's settings: a static Wi-Fi address is taken when it is a host of the gateway's network. */
public class MiscSettings {
    public static boolean setWifiStaticIp(Context context, WifiParam param) {
        long ip = ipv4(param.getLocalIp());
        long gateway = ipv4(param.getGateway());
        long mask = ipv4(param.getSubnetMask());
        int prefix = param.getNetworkPrefixLength();
        if (param.isDhcp() || ip < 0 || gateway < 0 || prefix < 1 || prefix > 30
                || mask != (0xFFFFFFFFL << (32 - prefix) & 0xFFFFFFFFL)) {
            return false;
        }
        long host = ip & ~mask & 0xFFFFFFFFL;
        return (ip & mask) == (gateway & mask) && ip != gateway && host != 0 && host != (~mask & 0xFFFFFFFFL);
    }

    /** The address as a number, or -1 when it is not a dotted IPv4 address. */
    private static long ipv4(String address) {
        if (address == null || !address.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            return -1;
        }
        long value = 0;
        for (String part : address.split("\\.")) {
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = value << 8 | octet;
        }
        return value;
    }
}
