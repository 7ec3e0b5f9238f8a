package com.jaltedex.smartpos.mifareplus;

/**
 * 密钥存储扇区的密钥类型值
 */
public class AuthKeyType {
    /**
     * The Aes keya.取值0x01
     */
    public static final int AES_KeyA = 0x01;
    /**
     * The Aes keyb.取值0x02
     */
    public static final int AES_KeyB = 0x02;
}
