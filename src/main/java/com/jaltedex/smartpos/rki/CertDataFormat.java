package com.jaltedex.smartpos.rki;

/**
 * 证书/签名数据格式类型
 */

public final class CertDataFormat {

    /** PEM format. */
    public static final int PEM = 1;
    /** DER format. */
    public static final int DER = 0;
}
