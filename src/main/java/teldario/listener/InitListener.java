package teldario.listener;

/**
 * Hears whether the router's init succeeded.
 */
public interface InitListener {
    void onInitResult(boolean success, String msg);
}
