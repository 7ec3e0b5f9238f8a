// Stand-in for the PAX POSLink SDK (the payment terminal it drives, a device): not served by any registry.
package com.pax.poslink;

/** How the SDK reaches the terminal; the stand-in terminal answers at once, so the time-out is not needed. */
public class CommSetting {
    public void setTimeOut(String timeOut) {
    }
}
