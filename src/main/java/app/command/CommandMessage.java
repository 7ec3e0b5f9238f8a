package app.command;

/**
 * One whole package parsed by the protocol SDK: its package id (which matches a reply to its
 * request), command type and command id, and its text.
 */
public final class CommandMessage {
    public final int packageId;
    public final int commandType;
    public final int commandId;
    private final String data;

    public CommandMessage(int packageId, int commandType, int commandId, String data) {
        this.packageId = packageId;
        this.commandType = commandType;
        this.commandId = commandId;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
