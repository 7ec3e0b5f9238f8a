package com.jaltedex.service.aidl.cardreader;

import com.jaltedex.service.aidl.cardreader.ICardInfoResponse;
import com.jaltedex.service.aidl.cardreader.IReadValueResponse;

interface IMifarePlus {
    ICardInfoResponse getCardInfo();
    ICardInfoResponse authenticate(int blockNo, int keyType, in byte[] key);
    ICardInfoResponse readBlock(int blockNo, boolean aesEncryption, boolean macOnCmd, boolean isMacOnResp);
    IReadValueResponse readValue(int blockNo, boolean aesEncryption, boolean macOnCmd, boolean isMacOnResp);
    ICardInfoResponse writeBlock(int blockNo, boolean aesEncryption, boolean isMacOnResp, in byte[] blockData);
    ICardInfoResponse writeValue(int blockNo, boolean aesEncryption, boolean isMacOnResp, int value);
    ICardInfoResponse increment(int blockNo, boolean isValueBlock, int value);
    ICardInfoResponse decrement(int blockNo, boolean isMacRequired, int value);
    ICardInfoResponse restore(int blockNo, boolean macOnResp);
    ICardInfoResponse transfer(int blockNo, boolean macOnResp);
}
