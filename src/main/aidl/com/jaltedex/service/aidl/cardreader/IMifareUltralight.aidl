package com.jaltedex.service.aidl.cardreader;

interface IMifareUltralight {
    int readPages(int blockNumber, out byte[] data, out int[] len);
    int transceive(in byte[] sendData, out byte[] response, out int[] responseLen);
    int writePage(int blockNumber, in byte[] pageData);
}
