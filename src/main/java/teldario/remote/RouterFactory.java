package teldario.remote;

import com.sunmi.posrouter.sdk.kernel.core.Mode;

/**
 * Makes the PaymentChannel for a mode and keeps the one in use in routerApi.
 */
public final class RouterFactory {
    public PaymentChannel routerApi;

    public static void init() {
        if (RouterFactoryHolder.instance == null) {
            RouterFactoryHolder.instance = new RouterFactory();
        }
    }

    /**
     * REMOTE gives the ECR channel, LOCAL the router app on this device.
     */
    public PaymentChannel create(Mode mode) {
        return mode == Mode.REMOTE ? new RemoteApiImpl() : new LocalApiImpl();
    }
}
