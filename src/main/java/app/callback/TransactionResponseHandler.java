package app.callback;

import app.remote.ResultCallback;

/**
 * Send result of the transaction request's commands.
 */
public final class TransactionResponseHandler extends ResultCallback {
}
