/*
 * Holds the callback waiting for the pending transaction's router result.
 */
package app.callback;

import app.listener.TransactionCallback;

public final class TransactionHolder {
    public TransactionCallback callback;
}
