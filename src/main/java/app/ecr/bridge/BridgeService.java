package app.ecr.bridge;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The ECR bridge service (com.pos.connection.bridge.EcrEngine): takes JSON requests with an
 * "action" key.
 */
public interface BridgeService extends IInterface {
    void sendMessage(String json) throws RemoteException;
}
