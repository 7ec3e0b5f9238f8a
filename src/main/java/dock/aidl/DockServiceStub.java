package dock.aidl;

/**
 * What DockServiceProxy reads when the service did not take a call.
 */
public final class DockServiceStub {
    public static int defaultFlag;
}
