package teldario.channel;

/**
 * Exists while the router is initialised and offers the payment channel; requests need one.
 */
public final class ChannelSession {
}
