/*
 * Receives binder callbacks from the remote service and handles each call by code. The constructor
 * registers this Binder under the callback descriptor, and onTransact passes every call to
 * handleTransaction. For codes in the call range, handleTransaction first checks the interface
 * token. It answers the interface query with the descriptor, passes the string from code 5 to the
 * callback, and only logs codes 1 to 4 and 6. Any other code goes to Binder's default handling.
 */
package app.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.listener.TransactionCallback;
import app.router.ResultHandler;
import app.util.PosLog;

/**
 * 回调存根类 - 用于接收AIDL远程回调的实现
 * 
 * 核心功能：
 * 1. 继承Binder实现AIDL回调接口
 * 2. 处理各种交易状态回调
 * 3. 将回调结果转发给交易回调处理器
 */
public final class CallbackStub extends Binder implements IInterface {
    
    /** 接口描述符 - 标识这是PosRouter回调接口 */
    private static final String DESCRIPTOR = "com.sunmi.posrouter.IRouterCallback";

    /** 交易回调处理器 */
    public final TransactionCallback callback;

    /**
     * 构造函数 - 创建回调存根
     * 
     * @param callback 交易回调处理器
     */
    public CallbackStub(final ResultHandler callback) {
        // Registering the descriptor makes queryLocalInterface with that descriptor return this
        // object, so a caller in the same process gets it without parceling.
        this.attachInterface(this, DESCRIPTOR);
        this.callback = callback;
    }

    /**
     * 返回Binder对象 - 实现IInterface接口
     * 
     * @return Binder对象
     */
    @Override
    public final IBinder asBinder() {
        // The stub is its own Binder, so it is written to parcels as is.
        return this;
    }

    /**
     * 处理AIDL回调事务
     * 
     * @param what 事务代码
     * @param data 输入数据
     * @param reply 输出数据
     * @param flags 标志位
     * @return 是否处理成功
     * @throws RemoteException 远程调用异常
     */
    @Override
    public final boolean onTransact(int what, Parcel data, Parcel reply, int flags) throws RemoteException {
        return this.handleTransaction(what, data, reply, flags);
    }

    /**
     * 处理具体的回调事务
     * 
     * @param what 事务代码
     * @param data 输入数据
     * @param reply 输出数据
     * @param flags 标志位
     * @return 是否处理成功
     * @throws RemoteException 远程调用异常
     */
    public final boolean handleTransaction(int what, Parcel data, Parcel reply, int flags) throws RemoteException {
        // enforceInterface reads the token the sender wrote first and throws if it does not match.
        // INTERFACE_TRANSACTION lies outside this range, so the interface query is answered
        // without a token.
        if (what >= IBinder.FIRST_CALL_TRANSACTION && what <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        
        switch (what) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Code 5 carries the final result string. When the callback is null, the string is
            // read and dropped, and the call still counts as handled.
            case 5: {
                String message = data.readString();
                if (callback != null) {
                    callback.onResult(message);
                }
                // Returning true tells the binder framework that this code was handled.
                return true;
            }
            case 1: {
                if (callback != null) {
                    PosLog.log(Log.DEBUG, "TeldaRioSDK", "startCheckCard");
                }
                return true;
            }
            case 4: {
                if (callback != null) {
                    PosLog.log(Log.DEBUG, "TeldaRioSDK", "startRequest");
                }
                return true;
            }
            case 2: {
                // The card mode is read before the null check, so the parcel is consumed whether
                // or not a callback is present.
                int cardMode = data.readInt();
                if (callback != null) {
                    PosLog.log(Log.DEBUG, "TeldaRioSDK", "checkCardSuccess cardMode:" + cardMode);
                }
                return true;
            }
            case 3: {
                if (callback != null) {
                    PosLog.log(Log.DEBUG, "TeldaRioSDK", "onStartPinPad");
                }
                return true;
            }
            case 6: {
                if (callback != null) {
                    PosLog.log(Log.DEBUG, "TeldaRioSDK", "onFallback");
                }
                return true;
            }
            // Binder's default handles framework codes and returns false for codes it does not
            // know.
            default: {
                return super.onTransact(what, data, reply, flags);
            }
        }
    }
}
