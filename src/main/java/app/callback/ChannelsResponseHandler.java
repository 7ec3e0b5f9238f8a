package app.callback;

import app.remote.ResultCallback;

/**
 * Send result of the channel-list request's commands.
 */
public final class ChannelsResponseHandler extends ResultCallback {
}
