package app.callback;

/**
 * The pending channel-list request of the remote router link.
 */
public final class ChannelResultHolder {
    public static final ChannelCallbackHolder INSTANCE = new ChannelCallbackHolder();
}
