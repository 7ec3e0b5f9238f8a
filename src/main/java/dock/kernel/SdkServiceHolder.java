/*
 * Holds the single DockKernel, created when this class first loads.
 */
package dock.kernel;

public final class SdkServiceHolder {
    public static final DockKernel kernel = new DockKernel();
}
