package com.jaltedex.smartpos.memorycard;

import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.bean.BytesTypeValue;

/**
 * Operations report through int status codes, and read data is delivered in the BytesTypeValue
 * passed in. Only sleReadWithProtect declares JalteDexException. The sleRawCmdWithResp return is
 * documented as either a byte count or an error code.
 */
public interface MemoryCard {

    /**
     * 校验密码
     *
     * @param psc 密码
     * @return 错误码
     */
    int sleVerifyPSC(byte[] psc);


    /**
     * 读数据(无防密码)
     *
     * @param offset  地址
     * @param len     长度
     * @param bufdata 数据流
     * @return 返回数据流/错误码
     */
    int sleRead(int offset, int len, BytesTypeValue bufdata);

    /**
     * 写数据(无防密码)
     *
     * @param offset  地址
     * @param bufdata 储存的数据流
     * @param len     数据流长度
     * @return 错误码
     */
    int sleWrite(int offset, byte[] bufdata, int len);


    /**
     * @param offset  地址
     * @param sleReadProtectReturn 返回值
     * @param len     长度
     * @return 错误码
     * @throws JalteDexException
     */
    int sleReadWithProtect(int offset, int len, BytesTypeValue sleReadProtectReturn) throws JalteDexException;

    /**
     * 带防密码的写入
     *
     * @param offset  地址
     * @param bufdata 数据流
     * @param len     数据流长度
     * @return 错误码
     */
    int  sleWriteWithProtect(int offset, byte[] bufdata, int len);


    /**
     * 发送原始命令并获取响应数据
     *
     * @param cmd          数据流
     * @param maxOutLength 返回的数据流长度
     * @param dataOut      返回的数据流
     * @return 返回数据个数/错误码
     */
    int sleRawCmdWithResp(byte[] cmd, int maxOutLength, BytesTypeValue dataOut);


    /**
     * 发送原始命令
     *
     * @param CMD 数据流
     * @return int 返回值
     */
    int sleRawCmd(byte[] CMD);


}
