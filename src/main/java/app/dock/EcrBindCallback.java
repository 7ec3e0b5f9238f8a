/*
 * Completes the ECR service bind for an EcrHelper, so the helper can report status and then open
 * the link with the bundle it was given.
 */
package app.dock;

import android.os.Bundle;

import com.sunmi.payment.l3andremoteroutersdk.R;
import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;

import dock.connect.BindCallback;
import messaging.EcrServiceHolder;

/**
 * Once the ECR service is bound (2002) the helper connects the link with the bundle; a failed bind
 * is 2000.
 */
public final class EcrBindCallback implements BindCallback {
    public final EcrHelper helper;
    public final Bundle bundle;

    public EcrBindCallback(EcrHelper helper, Bundle bundle) {
        this.helper = helper;
        this.bundle = bundle;
    }

    @Override
    public void onBindResult(boolean success, String msg) {
        if (success) {
            // The link must be set before connectEcr, because EcrStatusCallback.onConnectSuccess
            // sets ecrLink's receiver callback and would find nothing without it.
            helper.ecrLink = EcrServiceHolder.instance.remote;
            helper.notifyStatusChanged(2002, SunmiPaymentSDKKernel.context.getString(R.string.unconnect));
            helper.connectEcr(bundle);
        } else {
            helper.notifyStatusChanged(2000, msg);
        }
    }
}
