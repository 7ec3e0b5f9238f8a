package dock.connect;

/**
 * The one binding to the payment app, which LocalHandle sends through.
 */
public final class LocalHandleHolder {
    public static final ConnectService INSTANCE = new ConnectService();
}
