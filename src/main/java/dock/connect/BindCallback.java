package dock.connect;

/**
 * Hears whether a service binding is up (success) or failed or went away.
 */
public interface BindCallback {
    void onBindResult(boolean success, String msg);
}
