package com.jaltedex.service.util;

public class Convection {
    /** Two upper-case hex digits for each of the first len bytes, e.g. {0x0A, (byte) 0x9F} gives "0A9F". */
    public static String byte2HexStr(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(len, data.length); i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
