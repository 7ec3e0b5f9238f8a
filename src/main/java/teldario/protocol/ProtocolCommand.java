package teldario.protocol;

/**
 * One frame made by the protocol SDK, ready to write to the link as it is.
 */
public final class ProtocolCommand {
    public final byte[] data;
    public final String description;

    public ProtocolCommand(byte[] data, String description) {
        this.data = data;
        this.description = description;
    }
}
