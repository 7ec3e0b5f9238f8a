package com.jaltedex.smartpos.cardreader.felica;

/**
 * NO_REQ (0x00) asks for neither the system code nor communication performance.
 */
public final class RequestCode {
    /**
     * 无 Request
     */
    public static final int NO_REQ = 0x00;

    /**
     * System Code Request
     */
    public static final int SYS_CODE_REQ = 0x01;

    /**
     * Communication Perf. Request
     */
    public static final int COMM_PERF_REQ = 0x02;
}
