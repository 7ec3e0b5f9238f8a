package app.callback;

/**
 * The pending init request of the remote router link.
 */
public final class InitResultHolder {
    public static final InitResultCallbackHolder INSTANCE = new InitResultCallbackHolder();
}
