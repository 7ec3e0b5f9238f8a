/*
 * Holds one shared store of pending remote requests, kept by package id.
 */
package app.local;

public final class RunMethodHolder {
    public static final RunMethodStore store = new RunMethodStore();
}
