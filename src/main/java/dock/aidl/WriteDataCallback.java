package dock.aidl;

import android.os.IInterface;

/**
 * Result of a dock call (com.sunmi.dock.aidl.WriteDataCallback): writeData and setParams answer
 * through it.
 */
public interface WriteDataCallback extends IInterface {
    void onWriteSuccess();

    void onWriteFailure(int code, String msg);
}
