/*
 * Keeps one DataService, created when this class loads, for shared use.
 */
package app.remote;

public final class DataServiceHolder {
    public static final DataService instance = new DataService();
}
