package app.ecr.bridge;

import android.os.IInterface;

/**
 * Bytes arriving on the ECR link (com.pos.connection.bridge.ECRListener).
 */
public interface DataReceiver extends IInterface {
    void onDataReceived(byte[] data);
}
