package app.local;

import android.util.Log;

import com.sunmi.payment.l3andremoteroutersdk.SunmiPaymentSDKKernel;
import com.sunmi.payment.l3andremoteroutersdk.callback.Callback;
import com.sunmi.payment.l3lib.base.BaseReq;
import com.sunmi.payment.l3lib.constant.ErrorCode;
import com.sunmi.protocol.sdk.utils.LogUtil;

import app.router.TransactionRouter;
import teldario.channel.ChannelSession;
import app.util.PosLog;
import teldario.payment.PaymentKernel;

/**
 * 本地PosRouter交易处理器
 * 
 * 核心功能：
 * 1. 通过PosRouter交易路由处理本地交易
 * 2. 发送交易JSON到交易路由
 * 3. 接收交易路由的回调结果
 */
public final class LocalTeldaRioHandle extends TeldaRioTransactionHandler {

    public LocalTeldaRioHandle(Class<?> responseType, BaseReq transactionRequest, Callback callback) {
        super(responseType, transactionRequest, callback);
    }

    /**
     * 发送交易JSON到PosRouter交易路由
     * 
     * 核心功能：
     * 1. 检查ChannelSession是否已连接
     * 2. 创建交易路由并处理交易请求
     * 3. 出现异常时通知错误结果
     */
    @Override
    public final void sendJson(String transactionRequest) {
        Log.i("LocalHandleForTeldaRio", "doByLocal TeldaRio");
        PaymentKernel kernel = PaymentKernel.instance;
        ChannelSession channelSession = kernel.channelSession;
        // A null session means there is no TeldaRio channel. The caller gets SERVICE_NO_CONNECT
        // and no router is created.
        if (channelSession == null) {
            ErrorCode err = ErrorCode.SERVICE_NO_CONNECT;
            notifyCallback(buildResponse(err.code + "", SunmiPaymentSDKKernel.context.getString(err.resId)));
            return;
        }
        try {
            // 创建PosRouter回调适配器，用于接收交易路由的回调
            TeldaRioCallbackAdapter adapter = new TeldaRioCallbackAdapter(this);
            // 记录交易请求日志
            PosLog.log(Log.DEBUG, "TeldaRioSDK", "doTransaction requestData: " + transactionRequest);
            // 创建交易路由器
            TransactionRouter router = new TransactionRouter();
            // 通过交易路由器处理交易请求
            router.callSync(transactionRequest, adapter);
        } catch (Exception e) {
            // 处理异常情况，记录日志并通知错误结果
            LogUtil.e("LocalHandleForTeldaRio", Log.getStackTraceString(e));
            // Only exceptions thrown synchronously by callSync end up here. They are reported
            // as UNKNOWN with the exception message, which may be null.
            notifyCallback(buildResponse(ErrorCode.UNKNOWN.code + "", e.getMessage()));
        }
    }
}
