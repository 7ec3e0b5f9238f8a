/*
 * Holds one shared record of which request kind is pending remotely.
 */
package app.remote;

public final class RunMethodStore {
    public static final RunMethodHolder INSTANCE = new RunMethodHolder();
}
