package com.sunmi.payment.l3andremoteroutersdk;

/**
 * How the kernel reaches the payment side; LOCAL is an app on this device.
 */
public enum Mode {
    LOCAL
}
