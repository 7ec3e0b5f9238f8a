package app.dock;

import app.ecr.bridge.EcrListenerStub;

/**
 * Hands the bytes the ECR link receives to the helper.
 */
public final class EcrDataListener extends EcrListenerStub {
    public final EcrHelper helper;

    public EcrDataListener(EcrHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDataReceived(byte[] data) {
        helper.receivedData(data);
    }
}
