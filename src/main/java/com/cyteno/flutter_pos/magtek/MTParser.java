package com.cyteno.flutter_pos.magtek;

public class MTParser {
    /** The bytes as upper-case hex, two digits each, e.g. {0x9F, 0x02} gives "9F02"; null gives "". */
    public static String getHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                hex.append(String.format("%02X", b));
            }
        }
        return hex.toString();
    }
}
