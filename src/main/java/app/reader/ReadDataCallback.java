package app.reader;

import app.command.CommandMessage;

/**
 * Told of each package the protocol SDK reads: code is a StateCode (DATA_COMPLETE or DATA_MISSING).
 */
public interface ReadDataCallback {
    void onReadData(int code, String msg, CommandMessage packet);
}
