package teldario.payment;

/**
 * Hears the outcome of PaymentKernel.connect.
 */
public interface KernelCallback {
    void onConnect();

    void onDisconnect(int code, String msg);
}
