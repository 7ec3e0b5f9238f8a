/*
 * Forwards logging control to the remote log service, obtaining an ILogger from the service
 * manager with a caller-supplied token on every call and returning the service's status code.
 * getInstance lazily creates one shared instance while holding the class lock.
 */
package com.jaltedex.smartpos.Impl;

import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.log.ILogger;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.log.Logger;

public class LoggerImpl implements Logger {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static LoggerImpl instance = null;

    public static LoggerImpl getInstance() {
        synchronized (LoggerImpl.class) {
            if (instance == null) {
                instance = new LoggerImpl();
            }
            return instance;
        }
    }

    /**
     * 开启/关闭日志详情
     * @param token 获取日志服务所用的令牌
     * @param isEnableDetaliedLog  是否开启日志详情
     * @param nKeepHours    保留的小时数
     * @return 错误码，服务不可用时返回7102
     */
    @Override
    public int enableDetailedLog(String token, boolean isEnableDetaliedLog, int nKeepHours)
    {
        // Stays -1 if the remote call throws RemoteException, which is only printed.
        int nRet = -1;

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            // The token goes to getLogger; a null binder from it is reported as 7102, the same as
            // a missing service manager.
            ILogger iLogger = ILogger.Stub.asInterface(iServiceManager.getLogger(token));
            if (iLogger == null) {
                return 7102;
            }

            nRet = iLogger.enableDetailedLog(isEnableDetaliedLog, nKeepHours);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * 导出Log
     * @param token        获取日志服务所用的令牌
     * @return 错误码，服务不可用时返回7102
     */
    @Override
    public int exportLog(String token)
    {
        int nRet = -1;

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (iServiceManager == null) {
                return 7102;
            }

            ILogger iLogger = ILogger.Stub.asInterface(iServiceManager.getLogger(token));
            if (iLogger == null) {
                return 7102;
            }

            // Same convention as enableDetailedLog: 7102 when unbound, -1 after a RemoteException,
            // otherwise the service's code.
            nRet = iLogger.exportLog();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nRet;
    }
}
