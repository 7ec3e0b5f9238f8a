/*
 * Connects to a remote ECR link and turns the command messages that come back into results for
 * whichever request is pending. bindEcr opens the connection and sendData queues outgoing bytes on
 * a single-thread executor. responseListener points at postResult, which moves each message onto
 * the command executor for handleResult. Pending work is tracked by the shared request type in
 * RunMethodStore and by holder singletons for init, channel and transaction callbacks. Finished or
 * failed requests reset that type to NONE, and failRequest ends whichever request is pending with
 * an error code.
 */
package app.remote;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.sunmi.posrouter.sdk.bean.ChannelBean;
import com.sunmi.posrouter.sdk.bean.ResultBean;
import com.sunmi.posrouter.sdk.helper.remote.RunMethod;
import com.sunmi.posrouter.sdk.response.BaseResultBean;
import com.sunmi.payment.remoteimpl.RemoteManager;
import com.sunmi.protocol.sdk.constant.StateCode;
import com.sunmi.protocol.sdk.utils.LogUtil;

import app.callback.ChannelCallbackHolder;
import app.callback.ChannelResultHolder;
import app.callback.InitResultCallbackHolder;
import app.callback.InitResultHolder;
import app.callback.TransactionHolder;
import app.callback.TransactionHolderStore;
import app.codec.CommandExecutor;
import app.command.CommandMessage;
import app.listener.RouterConnectListener;
import app.listener.TransactionCallback;
import app.reader.ReadDataCallback;
import app.util.JsonCodec;
import app.util.PosLog;
import messaging.ConnectionBridge;
import messaging.EcrServiceHolder;
import teldario.payment.ChannelChecker;
import teldario.protocol.ProtocolCommand;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DataService {
    /**
     * bindEcr uses it to connect, and sendData only sends when it is non-null.
     */
    public ConnectionBridge remote;
    /**
     * sendData sends only when this is true and remote is set.
     */
    public boolean connected;
    public boolean bound;
    public RouterConnectListener listener;
    /**
     * Passed to remote.connect as the connection callback, with a back-reference to this service.
     */
    public final ForwardCallback callback = new ForwardCallback(this);
    /**
     * Static and single-threaded, so sends from every instance run one at a time in the order they
     * were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final ProtocolDataReceiver dataReceiver = new ProtocolDataReceiver();
    /**
     * The receiver's read results are routed through postResult.
     */
    public final ReadDataCallback responseListener = this::postResult;
    public final EcrServiceHolder ecrService = EcrServiceHolder.instance;

    public final void bindEcr(Bundle bundle) {
        LogUtil.d("DataService", "bindECR, isBindECR: " + bound + ", isConnectECR: " + connected);
        try {
            // Only mode "USB" changes the bundle. The caller's bundle gains type "Master" in
            // place, and other modes are passed on unchanged.
            String mode = bundle.getString("mode");

            boolean isUsb = TextUtils.equals("USB", mode);
            if (isUsb) {
                bundle.putString("type", "Master");
            }
            // Connection results come back through callback. Only a RemoteException thrown here is
            // reported at once, as a disconnect with code -1.
            remote.connect(bundle, callback);
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onDisconnect(-1, e.getMessage());
            }
        }
    }

    public final void postResult(int code, String msg, CommandMessage commandMessage) {
        // Handling runs on the command executor instead of the calling thread, so results are
        // processed one after another off the receiver's thread.
        CommandExecutor.INSTANCE.executor.execute(() -> handleResult(code, msg, commandMessage));
    }

    /**
     * 清空当前请求类型，并以错误码通知正在等待的请求
     */
    public static void failRequest(int resultCode, String reason) {
        // The pending type is read and reset to NONE before any notification, so a new request
        // started from inside a callback keeps its own type.
        RunMethodHolder runMethodHolder = RunMethodStore.INSTANCE;
        RunMethod runMethod = runMethodHolder.runMethod;
        runMethodHolder.runMethod = RunMethod.NONE;
        switch (runMethod) {
            // An init request is failed with the given code and reason.
            case INIT -> InitResultHolder.INSTANCE.notifyResult(false,
                    resultCode, reason);
            case GET_CHANNEL -> ChannelResultHolder.INSTANCE.notifyResult(
                    resultCode, reason);
            // A pending transaction gets the error wrapped as a BaseResultBean JSON string. For
            // example, code -1 with reason "onWaitingConnect" yields a bean whose code is "-1".
            case TRANSACTION -> {
                TransactionHolder holder = TransactionHolderStore.INSTANCE;
                String finalRequestData = JsonCodec.gson.toJson(new BaseResultBean(resultCode + "", reason));
                TransactionCallback transactionCallback = holder.callback;
                // The callback is cleared before it is called, so each transaction result is
                // delivered once.
                holder.callback = null;
                if (transactionCallback != null) {
                    transactionCallback.onResult(finalRequestData);
                }
            }
            // NONE and any other type need no notification.
            default -> {
            }
        }
    }

    // Send data
    public final void sendData(byte[] data, ResultCallback resultCallback) {
        try {
            if(remote != null && connected) {
                // Over the link the remote manager holds (the ECR bridge or the dock), one command.
                executor.execute(() -> RemoteManager.getInstance().sendData(
                        Collections.singletonList(new ProtocolCommand(data, null)), (status, msg) -> {
                            // Status 0 counts as sent. Any other status, such as 3, is passed with
                            // its message to onSendFailed.
                            if (status == 0) resultCallback.onSendSuccess();
                            else resultCallback.onSendFailed(status, msg);
                        }));
            } else {
                // Without a connection, the result comes back at once with -1 on the calling
                // thread, and nothing is queued.
                resultCallback.onResult(-1, "Please connect to the remote service.");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void handleResult(int code, String msg, CommandMessage commandMessage) {
        LogUtil.d("DataService", "code: " + code + ", msg: " + msg);
        LogUtil.d("DataService", "CommandType:" + commandMessage.commandType);
        LogUtil.d("DataService", "CommandId:" + commandMessage.commandId);

        // Only DATA_COMPLETE messages are dispatched by command. DATA_MISSING fails the pending
        // request, and any other code is ignored.
        if (code == StateCode.DATA_COMPLETE.stateCode) {
            int commandType = commandMessage.commandType;
            int commandId = commandMessage.commandId;
            // Command id 1 is treated as the init result whatever the command type.
            if (commandId == 1) {
                // 初始化结果
                InitResultCallbackHolder holder = InitResultHolder.INSTANCE;
                // The request type is reset before the empty check, so an empty payload ends the
                // init request as failed.
                RunMethodStore.INSTANCE.runMethod = RunMethod.NONE;
                String dataStr = commandMessage.getData();
                if (TextUtils.isEmpty(dataStr)) {
                    holder.notifyResult(false, -1, "init result is empty");
                    return;
                }
                LogUtil.e("data: " + dataStr);
                ResultBean resultBean;
                try {
                    resultBean = JsonCodec.gson.fromJson(dataStr, ResultBean.class);
                } catch (Exception e) {
                    // A payload that fails to parse becomes a failed bean carrying the parser's
                    // message, so the init request still gets an answer.
                    resultBean = new ResultBean(false, e.getMessage());
                }
                LogUtil.d("dev", "initResultBean: " + resultBean.toString());
                // Success maps to code 0 and failure to -1, with the bean's message as the reason.
                holder.notifyResult(resultBean.isSuccess, resultBean.isSuccess ? 0 : -1, resultBean.msg);
            } else if (2 == commandType && commandId == 16) {
                // 解析结果数据，不再通知
                RunMethodStore.INSTANCE.runMethod = RunMethod.NONE;
                // For this command the request type is reset even if the payload is empty, and no
                // holder is notified.
                String dataStr = commandMessage.getData();
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                LogUtil.e("data: " + dataStr);
                ResultBean resultBean;
                try {
                    resultBean = JsonCodec.gson.fromJson(dataStr, ResultBean.class);
                } catch (Exception e) {
                    resultBean = new ResultBean(false, e.getMessage());
                }
                boolean isSuccess = resultBean.isSuccess;
            } else if ((2 == commandType && (commandId == 2 || commandId == 3 || commandId == 4 || commandId == 7))
                    || (2 != commandType && (commandId == 8 || commandId == 9))) {
                // 通道相关结果
                ChannelCallbackHolder holder = ChannelResultHolder.INSTANCE;
                // This branch covers type 2 with ids 2, 3, 4 or 7, and any other type with ids 8
                // or 9. Only ids 2 and 3 act on the payload and reset the request type, and an
                // empty payload returns before either of them.
                String dataStr = commandMessage.getData();
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                if (commandId == 2) {
                    RunMethodStore.INSTANCE.runMethod = RunMethod.NONE;
                    // The TypeToken keeps the generic element type, so Gson builds ChannelBean
                    // objects rather than maps.
                    Type channelListType = new TypeToken<List<ChannelBean>>() {}.getType();
                    List<ChannelBean> channelBeans;
                    try {
                        channelBeans = JsonCodec.gson.fromJson(dataStr, channelListType);
                    } catch (Exception e) {
                        // An unparseable list ends the pending channel request with an error.
                        holder.notifyResult(-1, e.getMessage());
                        return;
                    }
                    // On success the list goes only to the waiting checker, and
                    // holder.notifyResult is not called.
                    ChannelChecker checker = holder.checker;
                    if (checker != null) {
                        checker.onChannelsReceived(channelBeans);
                    }
                    // The checker is cleared after delivery, so a later channel list does not
                    // reach the same checker.
                    holder.checker = null;
                } else if (commandId == 3) {
                    RunMethodStore.INSTANCE.runMethod = RunMethod.NONE;
                    boolean isSuccess = JsonCodec.gson
                            .fromJson(dataStr, ResultBean.class).isSuccess;
                }
            } else if (7 == commandType && commandId == 5) {
                // The request is ended before the empty check, and the payload is only logged.
                RunMethodStore.INSTANCE.runMethod = RunMethod.NONE;
                String dataStr = commandMessage.getData();
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                LogUtil.e("data: " + dataStr);
            } else if (2 != commandType && commandId == 6) {
                // 交易状态更新
                TransactionHolder holder = TransactionHolderStore.INSTANCE;
                // Command id 6 from any type other than 2 is a transaction update, and the command
                // type picks the stage.
                String data = commandMessage.getData();
                LogUtil.d("TransHelper", "commandType:" + commandType);
                LogUtil.d("TransHelper", "dataSize:" + data.length());
                // Type 6 is the request-start stage and is only logged while a callback waits.
                if (6 == commandType) {
                    if (holder.callback != null) {
                        PosLog.log(Log.DEBUG, "TeldaRioSDK", "startRequest");
                    }
                } else if (7 == commandType) {
                    // Type 7 is the final result. The request is reset and the callback is cleared
                    // before the raw payload is passed to it, so the result is delivered once.
                    RunMethodStore.INSTANCE.runMethod = RunMethod.NONE;
                    TransactionCallback transactionCallback = holder.callback;
                    holder.callback = null;
                    if (transactionCallback != null) {
                        transactionCallback.onResult(data);
                    }
                } else if (4 == commandType) {
                    LogUtil.d("TransHelper", "checkCardSuccess:" + commandMessage.getData());
                    // 检测到银行卡
                    if (holder.callback != null) {
                        // The card mode is parsed only when a callback waits. A payload that is
                        // not a decimal integer makes parseInt throw on the executor thread.
                        int cardMode = Integer.parseInt(data);
                        PosLog.log(Log.DEBUG, "TeldaRioSDK", "checkCardSuccess cardMode:" + cardMode);
                    }
                } else if (3 == commandType) {
                    LogUtil.d("TransHelper", "startCheckCard");
                    // 开始检卡
                    if (holder.callback != null) {
                        PosLog.log(Log.DEBUG, "TeldaRioSDK", "startCheckCard");
                    }
                } else if (8 == commandType) {
                    LogUtil.d("TransHelper", "FALLBACK");
                    if (holder.callback != null) {
                        PosLog.log(Log.DEBUG, "TeldaRioSDK", "onFallback");
                    }
                } else if (5 == commandType) {
                    LogUtil.d("TransHelper", "onStartPinPad");
                    if (holder.callback != null) {
                        PosLog.log(Log.DEBUG, "TeldaRioSDK", "onStartPinPad");
                    }
                }
            }
        } else if (code == StateCode.DATA_MISSING.stateCode) {
            // DATA_MISSING ends the pending request, passing on this message's state code and
            // text.
            failRequest(code, msg);
        }
    }
}
