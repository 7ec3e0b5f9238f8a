package teldario.payment;

/**
 * Hands the kernel's connection outcome to the caller's callback on the main thread, through the
 * kernel's handler.
 */
public final class CallbackDispatcher implements KernelCallback {
    public final PaymentKernel kernel;
    public final KernelCallback callback;

    public CallbackDispatcher(PaymentKernel kernel, KernelCallback callback) {
        this.kernel = kernel;
        this.callback = callback;
    }

    @Override
    public void onConnect() {
        kernel.handler.post(callback::onConnect);
    }

    @Override
    public void onDisconnect(int code, String msg) {
        kernel.handler.post(() -> callback.onDisconnect(code, msg));
    }
}
