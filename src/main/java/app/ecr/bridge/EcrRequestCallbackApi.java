package app.ecr.bridge;

import android.os.IInterface;

/**
 * Result of one send on the ECR link (com.pos.connection.bridge.ECRRequestCallback).
 */
public interface EcrRequestCallbackApi extends IInterface {
    void onSendSuccess();

    void onSendFailed(int code, String msg);
}
