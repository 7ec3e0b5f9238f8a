/*
 * Sector authentication comes in a key A form and a key B form. Value blocks change through
 * increment, decrement, restore and transfer. readBlock alone throws JalteDexException and takes a
 * BytesTypeValue holder.
 */
package com.jaltedex.smartpos.mifareClassic;

import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.bean.BytesTypeValue;

/**
 * Mifare Classic 卡操作：扇区认证、读写块和值块操作
 */
public interface MifareClassic {
    int authenticateSectorWithKeyA(int sectorIndex, byte[] keyData);

    int authenticateSectorWithKeyB(int sectorIndex, byte[] keyData);

    int decrement(int valueBlockIndex, int decrement);

    int increment(int valueBlockIndex, int increment);

    int readBlock(int index, BytesTypeValue outData) throws JalteDexException;

    int restore(int index);

    int transfer(int index);

    int writeBlock(int index, byte[] blockData);
}
