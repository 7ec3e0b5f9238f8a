/*
 * Integer IDs for the contact EMV kernel and the contactless kernels; the values are not
 * contiguous (0x0D, 0x10, 0x81), and the private constructor blocks instantiation.
 */
package com.jaltedex.smartpos.transaction;

public final class KernelType {

    /*
     * Notice: Kernel ID does not distinguish between CardScheme and Kernel
     */

    public static final int KERNEL_CONTACT_EMV = 0x01;

    public static final int KERNEL_CL_MASTERCARD = 0x02;
    public static final int KERNEL_CL_VISA = 0x03;
    public static final int KERNEL_CL_AMEX = 0x04;
    public static final int KERNEL_CL_JCB = 0x05;
    public static final int KERNEL_CL_DISCOVER = 0x06;
    public static final int KERNEL_CL_CUP = 0x07;
    public static final int KERNEL_CL_INTERAC = 0x08;

    public static final int KERNEL_CL_RUPAY = 0x0D;

    /**
     * MIR uses 0x81, outside the 0x01 to 0x10 range that the other IDs fall in.
     */
    public static final int KERNEL_CL_MIR = 0x81;

    public static final int KERNEL_CL_PURE = 0x10;

    private KernelType() {}
}
