/*
 * Declares the three connection events the ECR bridge reports for its link.
 */
package app.ecr.bridge;

import android.os.IInterface;

/**
 * ECR link events (com.pos.connection.bridge.ECRConnection).
 */
public interface ConnectionListener extends IInterface {
    void onConnectSuccess();

    void onConnectFailure(int code, String msg);

    void onWaitingConnect();
}
