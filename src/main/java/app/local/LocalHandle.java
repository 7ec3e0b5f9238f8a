/*
 * Sends a transaction JSON to the service proxy held by LocalHandleHolder with one raw binder
 * call, passing a CallbackStub that routes the service's result back to this handler. When no
 * proxy is stored, or the call throws, it builds an error response and notifies the callback at
 * once. Otherwise the result arrives later through the stub.
 */
package app.local;

import android.os.Parcel;
import android.util.Log;

import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.constant.ErrorCode;
import com.sunmi.protocol.sdk.utils.LogUtil;

import app.aidl.L3AidlProxy;
import app.aidl.L3AidlStub;
import dock.connect.LocalHandleHolder;

/**
 * 本地交易处理器 - 使用L3 AIDL接口的实现
 * 
 * 核心功能：
 * 1. 通过AIDL与L3服务通信
 * 2. 发送交易JSON到L3服务
 * 3. 接收L3服务的回调结果
 */
public final class LocalHandle extends AbstractTransactionHandler {

    public LocalHandle(Class<?> responseType, BaseReq transactionRequest, Callback callback) {
        super(responseType, transactionRequest, callback);
    }

    /**
     * 发送交易JSON到L3服务
     * 
     * 核心功能：
     * 1. 通过AIDL将交易JSON发送给L3服务
     * 2. 传递回调接收交易结果
     * 3. 服务未连接或出现异常时通知错误结果
     */
    @Override
    public final void sendJson(String transactionDataJson) {
        Log.i("LocalHandle", "doByLocal");
        final L3AidlStub payAppRouterService = LocalHandleHolder.INSTANCE.serviceProxy;
        // With no stored proxy, SERVICE_NO_CONNECT is reported and nothing is sent.
        if (payAppRouterService == null) {
            ErrorCode err = ErrorCode.SERVICE_NO_CONNECT;
            // The error code goes out as a string, and the message is looked up from the code's
            // resource id through the kernel's context.
            notifyCallback(buildResponse(err.code + "", SunmiPaymentSDKKernel.context.getString(err.resId)));
            return;
        }
        try {
            // 创建回调存根，用于接收L3服务的回调
            CallbackStub callbackStub = new CallbackStub(this);
            // If the stored object is not an L3AidlProxy, the cast throws and the catch below
            // reports UNKNOWN.
            L3AidlProxy proxy = (L3AidlProxy) payAppRouterService;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // 将交易JSON数据和回调传递给L3服务处理（事务码1）
                data.writeInterfaceToken("com.sunmi.payment.l3aidl.IL3Aidl");
                data.writeString(transactionDataJson);
                data.writeStrongInterface(callbackStub);
                // Flags 0 make this a two-way call that blocks until the service returns.
                proxy.remote.transact(1, data, reply, 0);
                // An exception the service wrote to the reply is rethrown here and ends up in the
                // catch block.
                reply.readException();
            } finally {
                // Both parcels are recycled even when the call throws.
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            // 处理异常情况，记录日志并通知错误结果
            LogUtil.e("LocalHandle", Log.getStackTraceString(e));
            // The exception message can be null, and it is passed on as is.
            notifyCallback(buildResponse(ErrorCode.UNKNOWN.code + "", e.getMessage()));
        }
    }

}
