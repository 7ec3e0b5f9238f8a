package dock.kernel;

/**
 * Hears whether the dock service is bound.
 */
public interface InitCallback {
    void onInitResult(boolean success, String msg);
}
