package messaging;

/**
 * Hears when the bridge is ready and when it has been reset.
 */
public interface StatusListener {
    void onReady();

    void onDisconnected();
}
