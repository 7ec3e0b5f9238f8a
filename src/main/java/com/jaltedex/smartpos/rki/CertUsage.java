package com.jaltedex.smartpos.rki;

/**
 * RKMS证书类型
 */
public final class CertUsage {

    /** RKMS encryption certificate */
    public static final int RKMS_ENCRYPTION = 0;
    /** RKMS signing certificate */
    public static final int RKMS_SIGNING = 1;
}
