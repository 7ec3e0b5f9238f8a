package com.jaltedex.service.util;

import java.util.Arrays;

import app.codec.HexUtils;

public class Convection {
    /** Two upper-case hex digits for each of the first len bytes, e.g. {0x0A, (byte) 0x9F} gives "0A9F". */
    public static String byte2HexStr(byte[] data, int len) {
        return HexUtils.toHex(Arrays.copyOf(data, Math.min(len, data.length)));
    }
}
