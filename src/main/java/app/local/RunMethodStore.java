package app.local;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests sent on the remote link and not yet finished, by package id.
 */
public final class RunMethodStore {
    public final Map<Integer, AbstractTransactionHandler> runMethods = new ConcurrentHashMap<>();
}
