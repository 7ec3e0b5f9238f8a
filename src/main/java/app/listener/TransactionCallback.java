package app.listener;

/**
 * Receives the router's final result JSON for one transaction.
 */
public interface TransactionCallback {
    void onResult(String json);
}
