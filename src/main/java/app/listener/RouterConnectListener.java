package app.listener;

/**
 * Hears the state of the link to the router.
 */
public interface RouterConnectListener {
    void onConnect();

    void onDisconnect(int code, String msg);

    void onWaitingConnect();
}
