package app.codec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs ECR sends and the handling of received packages off the caller's thread. A handler may
 * wait for a later package (list inquiry pages), so it is not a single thread.
 */
public final class CommandExecutor {
    public static final CommandExecutor INSTANCE = new CommandExecutor();
    public final ExecutorService executor = Executors.newCachedThreadPool();
}
