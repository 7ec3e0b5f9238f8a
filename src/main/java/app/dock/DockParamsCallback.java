/*
 * Receives the result of the kernel's setParams call for a DockHelper and moves that helper's
 * state forward.
 */
package app.dock;

import android.os.RemoteException;
import android.util.Log;

import com.sunmi.payment.l3andremoteroutersdk.R;
import com.sunmi.protocol.sdk.utils.LogUtil;

import dock.aidl.WriteDataCallbackStub;
import dock.kernel.SdkServiceHolder;

/**
 * 设置参数回调接口
 */
public final class DockParamsCallback extends WriteDataCallbackStub {

    public final DockHelper helper;

    public DockParamsCallback(DockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onWriteSuccess() {
        LogUtil.i("Dock setParams success");
        // Success reports 4000 and then registers a DockListener, the same step
        // DockHelper.onConnect takes at status 4000.
        helper.notifyStatusChanged(4000, DockHelper.getBindContext(helper).getString(R.string.set_dock_params_success));
        try {
            SdkServiceHolder.kernel.register(new DockListener(helper));
        } catch (RemoteException e) {
            LogUtil.e("DockHelper", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onWriteFailure(int errCode, String msg) {
        LogUtil.i("Dock setParams failure:(code:" + errCode + ",msg:" + msg + ")");
        // The message is the failure string, the service message, then the code in brackets;
        // errCode 5 with msg busy gives ":busy(5)" after the string.
        String message = DockHelper.getNotifyContext(helper).getString(R.string.set_dock_params_failure) + ":" + msg + "(" + errCode + ")";
        helper.notifyStatusChanged(4001, message);
    }
}
