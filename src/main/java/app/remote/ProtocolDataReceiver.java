package app.remote;

import com.sunmi.protocol.sdk.ProtocolDataHandlerSDK;

import app.ecr.bridge.EcrListenerStub;

/**
 * Receives the bytes the ECR link brings and hands them to the protocol SDK to parse.
 */
public final class ProtocolDataReceiver extends EcrListenerStub {
    @Override
    public void onDataReceived(byte[] data) {
        ProtocolDataHandlerSDK.getInstance().dealDataSteam(data);
    }
}
