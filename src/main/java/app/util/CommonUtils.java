package app.util;

import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;

public final class CommonUtils {
    /**
     * The calling app's package name, which the router knows the app by.
     */
    public static String getAppId() {
        return SunmiPaymentSDKKernel.context.getPackageName();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
