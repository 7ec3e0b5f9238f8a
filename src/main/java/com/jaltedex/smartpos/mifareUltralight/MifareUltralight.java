/*
 * Every call may throw JalteDexException; reads and transceive take a BytesTypeValue holder for
 * returned bytes, while writePage takes a plain array.
 */
package com.jaltedex.smartpos.mifareUltralight;

import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.bean.BytesTypeValue;

/**
 * Mifare Ultralight 卡操作：读写页和透传命令
 */
public interface MifareUltralight {
    int readPages(int blockNumber, BytesTypeValue pageData) throws JalteDexException;

    int transceive(byte[] sendData, BytesTypeValue recvData) throws JalteDexException;

    int writePage(int blockNumber, byte[] pageData) throws JalteDexException;
}
