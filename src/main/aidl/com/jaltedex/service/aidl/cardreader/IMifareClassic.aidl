package com.jaltedex.service.aidl.cardreader;

interface IMifareClassic {
    int authenticateSectorWithKeyA(int sectorIndex, in byte[] keyData);
    int authenticateSectorWithKeyB(int sectorIndex, in byte[] keyData);
    int decrement(int valueBlockIndex, int decrement);
    int increment(int valueBlockIndex, int increment);
    int readBlock(int index, out byte[] data, out int[] realLen);
    int restore(int index);
    int transfer(int index);
    int writeBlock(int index, in byte[] blockData);
}
