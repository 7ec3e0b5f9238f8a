/*
 * String labels for EMV and contactless kernels; nothing here links them to the numeric IDs in
 * KernelType, and the class only holds constants.
 */
package com.jaltedex.smartpos.transaction;

public class KernelTypeName {
    public static final String EMV = "EMV";
    public static final String payWave = "payWave";
    public static final String PayPass = "PayPass";
    public static final String qUICS = "qUICS";
    public static final String Amex = "Amex";
    public static final String JCB = "JCB";
    public static final String Discover = "Discover";
    public static final String Interac = "Interac";
    public static final String RuPay = "RuPay";
    public static final String PURE = "PURE";
    public static final String MIR = "MIR";
}
