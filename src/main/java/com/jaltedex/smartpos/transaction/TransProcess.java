package com.jaltedex.smartpos.transaction;

import android.os.Bundle;

import com.jaltedex.smartpos.JalteDexException;

import java.util.List;

/**
 * EMV交易流程
 */

public interface TransProcess {

    /**
     * option must come from TransOptionBuilder.build(), which already rejects a non-positive
     * maxWaitingMs; amount is passed as text.
     */
    void startTransaction(TransOption option, String amount, TransProcessListener transProcessListener) throws JalteDexException;

    void continueTransaction(String info, TransProcessListener transProcessListener) throws JalteDexException;

    void endTransaction() throws JalteDexException;

    /**
     * len is passed separately from the array and should match the bytes meant to be used.
     */
    void setInteractionPoints(byte[] bytes, int len) throws JalteDexException;

    /**
     * 从当前流程的电子现金终端配置中获取TLV值
     * @param tags tlv
     * @return value
     */
    String getTlv(String tags);

    /**
     * 设置一组TLV数据作为当前流程的电子现金终端配置
     * @param tags tlv
     * @return 错误码
     */
    int setTlv(String tags);

    int setParamSetIdentifier(String paramSetIdentifier);

    /**
     * add, delete and deleteAll are each scoped by entryPointMode, and getParameters takes the
     * same mode as its index.
     */
    int addParameters(int entryPointMode,List<String> parameters);

    int deleteParameters(int entryPointMode, String cardscheme);

    int deleteAllParameters(int entryPointMode);

    int setKernelVersion(Bundle bundle);

    /**
     * get the card log if support.
     * @param timeout：time
     * @param listener：EmvCardLogListener
     */
    void getEmvCardLog(int timeout, EmvCardLogListener listener);

    /**
     * 获取当前诊断数据
     */
    String getTransDiagInfo();

    /**
     * Get the configurations by index.
     * @param index: EntryPointMode
     * @param configurations: List of configurations from this interface
     * @return error code
     */
    int getParameters(int index, List<String> configurations);
}
