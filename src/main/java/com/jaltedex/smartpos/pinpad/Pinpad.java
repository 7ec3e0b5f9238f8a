package com.jaltedex.smartpos.pinpad;

import com.jaltedex.smartpos.JalteDexException;

/**
 * Pinpad 接口，该类接口适用于具有独立密码键盘的设备，如POS类产品。
 */
public interface Pinpad {

    /**
     * 获取PIN Block。
     *
     * @param keyType          密钥类型
     * @param keyIndex         密钥索引
     * @param pinBlockFormat   PIN格式
     * @param pinType          PIN类型
     * @param ksnString        密钥KSN
     * @param dukptKey         DUKPT密钥
     * @param dukptKeyLength   DUKPT密钥长度
     * @param pinBlockCryptKey pin输入时加密数据的密钥
     * @param pinBlockKeyLength pin输入时加密数据的密钥长度
     * @return 接口执行结果： 0-成功，其它-失败
     */



    int getPinBlock(int keyType, int keyIndex, int pinBlockFormat, int pinType,
                    String ksnString, byte[] dukptKey, int dukptKeyLength,
                    byte[] pinBlockCryptKey, int[] pinBlockKeyLength);


    /**
     * 启动PIN Pad安全输入密码。
     *
     * @param maxWaitingSeconds PIN输入限时
     * @param pinOption         主要包括密码长度、布局、是否乱序PinPad等设置选项
     * @param region            密码键盘区域信息及PIN键盘图提供相关数据
     * @param listener          PIN输入监听接口
     */
    void startPinInput(int maxWaitingSeconds, PinOption pinOption, PinpadRegion region, PinInputListener listener)
            throws JalteDexException;

    /**
     * 启动PIN Pad安全输入密码。
     *
     * @param maxWaitingSeconds PIN输入限时
     * @param pinOption         主要包括密码长度、布局、是否乱序PinPad等设置选项
     * @param listener          PIN输入监听接口
     */
    void startPinInputFromKbd(int maxWaitingSeconds, PinOption pinOption, PinInputListener listener) throws JalteDexException;
}
