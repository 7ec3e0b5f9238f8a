package app.dock;

import com.sunmi.payment.l3andremoteroutersdk.R;
import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;

import app.ecr.bridge.EcrConnectionStub;

/**
 * ECR link events as helper statuses: 3002 connected, 3003 failed or lost, 3000 waiting. On connect
 * the received bytes go to the helper and its packages to the helper's listener.
 */
public final class EcrStatusCallback extends EcrConnectionStub {
    public final EcrHelper helper;

    public EcrStatusCallback(EcrHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onConnectSuccess() {
        helper.notifyStatusChanged(3002, SunmiPaymentSDKKernel.context.getString(R.string.connected));
        helper.ecrLink.receiverCallback = helper.dataListener;
        helper.bindProtocolSDKCallback();
    }

    @Override
    public void onConnectFailure(int code, String msg) {
        helper.notifyStatusChanged(3003, SunmiPaymentSDKKernel.context.getString(R.string.connect_failure) + ":" + msg + "(" + code + ")");
    }

    @Override
    public void onWaitingConnect() {
        helper.notifyStatusChanged(3000, SunmiPaymentSDKKernel.context.getString(R.string.wait_connect));
    }
}
