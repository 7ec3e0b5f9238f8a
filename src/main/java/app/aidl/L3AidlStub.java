package app.aidl;

import android.os.IInterface;

/**
 * The payment app's IL3Aidl interface (com.sunmi.payment.l3aidl.IL3Aidl).
 */
public interface L3AidlStub extends IInterface {
}
