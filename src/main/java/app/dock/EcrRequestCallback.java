package app.dock;

import app.ecr.bridge.EcrListenerStub;

/**
 * Hands the bytes the ECR link receives to the helper.
 */
public final class EcrRequestCallback extends EcrListenerStub {
    public final EcrHelper helper;

    public EcrRequestCallback(EcrHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDataReceived(byte[] data) {
        helper.receivedData(data);
    }
}
