package app.remote;

import android.util.Log;

import app.listener.RouterConnectListener;
import app.util.PosLog;
import teldario.payment.KernelConnectCallback;

/**
 * 远程内核监听器 - 监听远程服务连接状态变化
 * 
 * 核心功能：
 * 1. 监听远程服务连接状态
 * 2. 处理服务连接成功、断开、等待连接等事件
 * 3. 在服务断开或等待连接时结束当前请求
 */
public final class RemoteKernelListener implements RouterConnectListener {

    /** 委托的连接回调，用于转发状态事件 */
    public final RouterConnectListener delegate;

    /**
     * 构造函数 - 创建远程内核监听器
     * 
     * @param delegate 委托的连接回调，用于接收状态事件
     */
    public RemoteKernelListener(KernelConnectCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * 服务等待连接回调
     * 
     * 核心功能：
     * 1. 结束当前请求
     * 2. 转发等待连接事件
     */
    @Override
    public final void onWaitingConnect() {
        PosLog.log(Log.DEBUG, "RouterRemoteSDKKernel", "onWaitingConnect");
        // 结束当前请求
        DataService.failRequest(-1, "onWaitingConnect");
        // 转发等待连接事件
        delegate.onWaitingConnect();
    }

    /**
     * 服务连接成功回调
     * 
     * 核心功能：
     * 1. 当服务成功建立连接时触发
     * 2. 转发连接成功事件
     */
    @Override
    public final void onConnect() {
        PosLog.log(Log.DEBUG, "RouterRemoteSDKKernel", "onConnect");
        // 转发连接成功事件
        delegate.onConnect();
    }

    /**
     * 服务断开连接回调
     * 
     * 核心功能：
     * 1. 当服务连接断开时触发
     * 2. 记录断开原因
     * 3. 结束当前请求
     * 4. 转发连接断开事件
     * 
     * @param code 断开连接的错误码
     * @param msg 断开连接的错误消息
     */
    @Override
    public final void onDisconnect(int code, String msg) {
        PosLog.log(Log.DEBUG, "RouterRemoteSDKKernel", "code: " + code + ", msg: " + msg);
        // 结束当前请求
        DataService.failRequest(code, msg);
        // 转发连接断开事件
        delegate.onDisconnect(code, msg);
    }
}
