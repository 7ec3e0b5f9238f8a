// Stand-in for the device's logger (device): keeps whether detailed logging is on, and for how many hours.
package posdevice;

import static posdevice.PosService.BAD_PARAM;
import static posdevice.PosService.BAD_STATE;

import com.jaltedex.service.aidl.log.ILogger;

class LoggerModule extends ILogger.Stub {
    private boolean detailed;
    private int keepHours;

    @Override
    public int enableDetailedLog(boolean enable, int keepHours) {
        if (keepHours < 0) {
            return BAD_PARAM;
        }
        detailed = enable;
        this.keepHours = keepHours;
        return 0;
    }

    /** There is a detailed log to export only while it is kept. */
    @Override
    public int exportLog() {
        return detailed && keepHours > 0 ? 0 : BAD_STATE;
    }
}
