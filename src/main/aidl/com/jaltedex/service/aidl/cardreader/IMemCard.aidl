package com.jaltedex.service.aidl.cardreader;

interface IMemCard {
    int sleRawCmd(in byte[] cmd);
    int sleRawCmdWithResp(in byte[] cmd, int expectedRespLen, out byte[] resp, out int[] respLen);
    int sleRead(int address, int length, out byte[] data, out int[] realLen);
    int sleReadWithProtect(int address, int length, out byte[] data, out int[] realLen);
    int sleVerifyPSC(in byte[] psc);
    int sleWrite(int address, in byte[] data, int cnt);
    int sleWriteWithProtect(int address, in byte[] data, int cnt);
}
