package teldario.remote;

public final class RouterFactoryHolder {
    /**
     * Set by RouterFactory.init.
     */
    public static RouterFactory instance;
}
