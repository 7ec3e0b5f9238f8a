/*
 * Forwards EMV transaction-flow calls from the TransProcess API to the ITransProcess binder of the
 * service. The public methods work on local variables named like the static fields, so the fields
 * that getInstance and the constructor set are not what those methods call. Transaction control
 * (start, continue, end, interaction points) reports failure by throwing JalteDexException.
 * Parameter, kernel and TLV methods return int codes or strings. The card log arrives through a
 * listener. Each listener-based call wraps the caller's listener in an AIDL Stub whose methods
 * relay every event unchanged.
 */
package com.jaltedex.smartpos.Impl;

import android.os.Bundle;
import android.os.RemoteException;

import com.jaltedex.service.aidl.IServiceManager;
import com.jaltedex.service.aidl.transaction.IEmvCardLogListener;
import com.jaltedex.service.aidl.transaction.ITransOption;
import com.jaltedex.service.aidl.transaction.ITransProcess;
import com.jaltedex.service.aidl.transaction.ITransProcessListener;
import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.JalteDexSdk;
import com.jaltedex.smartpos.transaction.EmvCardLogListener;
import com.jaltedex.smartpos.transaction.TransOption;
import com.jaltedex.smartpos.transaction.TransProcess;
import com.jaltedex.smartpos.transaction.TransProcessListener;

import java.util.List;

/**
 * Wraps the ITransProcess binder of the service. Every public method looks up the service manager
 * and binder again on each call. When either is missing, it returns 7102, throws
 * JalteDexException(7102), or passes 7102 to a listener.
 */
public class TransProcessImpl implements TransProcess {

    /**
     * Assigned only in the constructor; every public method declares a local of the same name, so
     * calls go through the local binder instead.
     */
    private static ITransProcess iTransProcess;
    private static TransProcessImpl instance;
    /**
     * Written by getInstance on every call, possibly with null, and read by the constructor.
     */
    private static IServiceManager iServiceManager;


    /**
     * Reads the static iServiceManager, so it depends on getInstance having set that field first; while
     * it is null (the service not connected yet) nothing is looked up here.
     */
    public TransProcessImpl() {
        try {
            if (null != iServiceManager) {
                iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is refreshed before the instance check so that the constructor, which runs only
     * on the first call, sees the current manager. Later calls refresh this field but never rerun
     * the constructor, so the static iTransProcess keeps whatever the first construction found.
     */
    public static TransProcessImpl getInstance() {
        synchronized (TransProcessImpl.class) {
            iServiceManager = JalteDexSdk.getServiceManager();
            if (instance == null) {
                instance = new TransProcessImpl();
            }

        }
        return instance;
    }

    /**
     * 添加特定的参数
     *
     * @return 函数结果
     */
    @Override
    public int addParameters(int type, List<String> parameters) {

        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.addParameters(type, parameters);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 继续执行终端交易
     *
     * @param data                 交易相关的数据，需要TLV编码
     * @param transProcessListener 交易流程异步回调处理接口
     */
    @Override
    public void continueTransaction(String data, TransProcessListener transProcessListener) throws JalteDexException {
        // 7102 is thrown when the manager or binder is unavailable. A nonzero code returned by the
        // service is thrown as JalteDexException.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                throw new JalteDexException(7102);
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                throw new JalteDexException(7102);
            }

            // A new Stub is built for each call. Calls from the service arrive on a binder thread,
            // so the caller's listener also runs there. The listener is not null-checked, so a
            // null listener fails only when the first callback arrives.
            int iRet = iTransProcess.continueTransaction(data, new ITransProcessListener.Stub() {
                @Override
                public void onTransReturn(int transResult, int errorCode, int interactionPointIndex) throws RemoteException {
                    transProcessListener.onTransReturn(transResult, errorCode, interactionPointIndex);
                }

                @Override
                public void onObtainData(int shdIndex, byte[] amount, byte[] paypass) throws RemoteException {
                    transProcessListener.onObtainData(shdIndex, amount, paypass);
                }

                @Override
                public void onWaitCard() throws RemoteException {
                    transProcessListener.onWaitCard();
                }

                @Override
                public void onPresentCardAgain() throws RemoteException {
                    transProcessListener.onPresentCardAgain();
                }

                @Override
                public void onMultiAppSelection(List<String> appNameList, boolean hasCancelKey) throws RemoteException {
                    transProcessListener.onMultiAppSelection(appNameList, hasCancelKey);
                }

                @Override
                public void onNfcCardReadingCompleted(int status) throws RemoteException {
                    transProcessListener.onNfcCardReadingCompleted(status);
                }

                @Override
                public void onInputPin(int numOfPin) throws RemoteException {
                    transProcessListener.onInputPin(numOfPin);
                }
            });
            if (0 != iRet) {
                throw new JalteDexException(iRet);
            }

        } catch (RemoteException e) {
            // Turning the transport failure into JalteDexException(-1) lets callers handle every
            // failure of this method as a single exception type.
            e.printStackTrace();
            throw new JalteDexException(-1);
        }
    }


    /**
     * 删除所有特定的参数
     */
    @Override
    public int deleteAllParameters(int type) {
        // Same code mapping as addParameters: 7102, the service's code, or -1 after a
        // RemoteException.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.deleteAllParameters(type);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 删除特定的参数
     */
    @Override
    public int deleteParameters(int type, String paramTlvList) {
        // The parameters to delete go across as one TLV string. Return codes match addParameters.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.deleteParameters(type, paramTlvList);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 结束当前的收单流程
     */
    @Override
    public void endTransaction() throws JalteDexException {


        // Returns normally only when the service answers 0. Lookup failure throws 7102, any other
        // service code is thrown as it is, and a RemoteException becomes -1.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                throw new JalteDexException(7102);
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                throw new JalteDexException(7102);
            }

            int iRet = iTransProcess.endTransaction();
            if (0 != iRet) {
                throw new JalteDexException(iRet);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new JalteDexException(-1);
        }

    }


    /**
     * 获取交易日志
     */
    @Override
    public void getEmvCardLog(int timeOut, EmvCardLogListener emvCardLogListener) {

        // Never throws; every outcome reaches the listener. The failure paths call onError on it
        // directly, so the listener must not be null.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                emvCardLogListener.onError(7102);
                return;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                emvCardLogListener.onError(7102);
                return;
            }
            // Completion is reported only through this Stub, which relays the service's onError
            // code or the log list unchanged and on a binder thread.
            iTransProcess.getEmvCardLog(timeOut, new IEmvCardLogListener.Stub() {
                @Override
                public void onError(int code) throws RemoteException {
                    emvCardLogListener.onError(code);
                }

                @Override
                public void onEmvCardLog(List<String> list) throws RemoteException {
                    emvCardLogListener.onEmvCardLog(list);
                }
            });

        } catch (RemoteException e) {
            e.printStackTrace();
            // A transport failure is reported as -1 through the same onError path the service
            // uses, so callers handle every error in one place.
            emvCardLogListener.onError(-1);
        }

    }

    /**
     * 获取参数数据
     *
     * @return 函数结果
     */
    @Override
    public int getParameters(int type, List<String> parameters) {

        // Return codes match addParameters; the list goes to the binder as given.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.getParameters(type, parameters);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * 获取tlv格式数据
     *
     * @param tags tag列表
     * @return 根据输入tag列表返回的tag数据内容
     */
    @Override
    public String getTlv(String tags) {

        // Three outcomes: null when the manager or binder is missing, the service's string on
        // success, and an empty string after a RemoteException, so callers have to handle both
        // null and empty results.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return null;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return null;
            }
            return iTransProcess.getTlv(tags);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前交易的诊断数据
     *
     * @return 包含交易诊断信息的字符串
     */
    @Override
    public String getTransDiagInfo() {
        // Catches Exception rather than only RemoteException, so any runtime failure during lookup
        // or the call also ends with an empty string. A missing manager or binder still returns
        // null.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return null;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return null;
            } else {
                return iTransProcess.getTransDiagInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设置交互点
     */
    @Override
    public void setInteractionPoints(byte[] interactionPoints, int length) throws JalteDexException {

        // length is forwarded as given and is not checked against interactionPoints.length. A
        // nonzero service code is thrown as JalteDexException.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                throw new JalteDexException(7102);
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                throw new JalteDexException(7102);
            }
            int iRet = iTransProcess.setInteractionPoints(interactionPoints, length);
            if (0 != iRet) {
                throw new JalteDexException(iRet);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new JalteDexException(-1);
        }


    }

    /**
     * 设置内核版本
     */
    @Override
    public int setKernelVersion(Bundle kernelVersionInfo) {
        // The Bundle goes across the binder as given. Return codes match addParameters.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.setKernelVersion(kernelVersionInfo);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * 设置参数集标识
     */
    @Override
    public int setParamSetIdentifier(String strIdentifier) {
        // The identifier string is forwarded unchanged. Return codes match addParameters.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.setParamSetIdentifier(strIdentifier);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * 设置tlv格式数据
     *
     * @param tlvString tlv格式数据字符串
     */
    @Override
    public int setTlv(String tlvString) {
        // The TLV string is forwarded unchanged; 7102, the service's code, or -1 after a
        // RemoteException.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                return 7102;
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                return 7102;
            }
            return iTransProcess.setTlv(tlvString);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * 启动执行终端交易
     *
     * @param op                   交易类型选项，用于指示控制交易过程中的一些行为
     * @param data                 交易相关的数据，需要TLV编码
     * @param transProcessListener 交易流程异步回调处理接口
     */
    @Override
    public void startTransaction(TransOption op, String data, TransProcessListener transProcessListener) throws JalteDexException {
        // Only RemoteException is caught, so a null op fails with NullPointerException while its
        // options are copied, after the lookups and before the service is called.
        try {
            IServiceManager iServiceManager = JalteDexSdk.getServiceManager();
            if (null == iServiceManager) {
                throw new JalteDexException(7102);
            }
            ITransProcess iTransProcess = ITransProcess.Stub.asInterface(iServiceManager.getTransProcess());
            if (null == iTransProcess) {
                throw new JalteDexException(7102);
            }

            // Copies six settings from the caller's TransOption into the ITransOption object sent
            // across the binder; any TransOption setting not copied here never reaches the
            // service.
            ITransOption option = new ITransOption();

            option.setForceOnline(op.isForceOnline());
            option.setMaxWaitingMs(op.getMaxWaitingMs());
            option.setSeePhoneStartTransAgain(op.isSeePhoneStartTransAgain());
            option.setSkipPinVerification(op.isSkipPinVerification());
            option.setWaitCardBeforeTransaction(op.isWaitCardBeforeTransaction());
            option.setCardType(op.getCardType());

            // Same relay as in continueTransaction, with a new Stub for each transaction; every
            // callback goes straight to transProcessListener on a binder thread.
            int iRet = iTransProcess.startTransaction(option, data, new ITransProcessListener.Stub() {
                @Override
                public void onTransReturn(int transResult, int errorCode, int interactionPointIndex) throws RemoteException {
                    transProcessListener.onTransReturn(transResult, errorCode, interactionPointIndex);
                }

                @Override
                public void onObtainData(int shdIndex, byte[] acquiredData, byte[] paypass) throws RemoteException {
                    transProcessListener.onObtainData(shdIndex, acquiredData, paypass);
                }

                @Override
                public void onWaitCard() throws RemoteException {
                    transProcessListener.onWaitCard();
                }

                @Override
                public void onPresentCardAgain() throws RemoteException {
                    transProcessListener.onPresentCardAgain();
                }

                @Override
                public void onMultiAppSelection(List<String> appNameList, boolean hasCancelKey) throws RemoteException {
                    transProcessListener.onMultiAppSelection(appNameList, hasCancelKey);
                }

                @Override
                public void onNfcCardReadingCompleted(int status) throws RemoteException {
                    transProcessListener.onNfcCardReadingCompleted(status);
                }

                @Override
                public void onInputPin(int numOfPin) throws RemoteException {
                    transProcessListener.onInputPin(numOfPin);
                }
            });
            // A return of 0 means the service accepted the start, and any other code is thrown as
            // JalteDexException with that code.
            if (0 != iRet) {
                throw new JalteDexException(iRet);
            }
        } catch (RemoteException e) {
            // As in continueTransaction, a transport failure is thrown as JalteDexException(-1).
            e.printStackTrace();
            throw new JalteDexException(-1);
        }
    }
}
