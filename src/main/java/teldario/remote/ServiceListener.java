package teldario.remote;

/**
 * Hears when the router service binding comes up or goes away.
 */
public interface ServiceListener {
    void onConnected();

    void onDisconnected();
}
