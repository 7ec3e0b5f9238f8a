package app.callback;

/**
 * The pending transaction of the remote router link.
 */
public final class TransactionHolderStore {
    public static final TransactionHolder INSTANCE = new TransactionHolder();
}
