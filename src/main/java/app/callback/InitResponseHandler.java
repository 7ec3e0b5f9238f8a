package app.callback;

import app.remote.ResultCallback;

/**
 * Send result of the init request's commands.
 */
public final class InitResponseHandler extends ResultCallback {
}
