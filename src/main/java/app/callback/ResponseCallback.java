package app.callback;

/**
 * Receives the router's answer to one request as JSON.
 */
public interface ResponseCallback {
    void onResponse(String json);
}
