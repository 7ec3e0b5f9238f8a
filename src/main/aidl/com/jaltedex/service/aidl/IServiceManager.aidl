package com.jaltedex.service.aidl;

import android.os.Bundle;

/** The device's POS service: a client registers, then fetches the binder of each module. */
interface IServiceManager {
    void register(in Bundle clientInfo, IBinder token);
    IBinder getCardReader();
    IBinder getMemCard();
    IBinder getMifareClassic();
    IBinder getMifarePlus();
    IBinder getMifareUltralight();
    IBinder getDevice();
    IBinder getGuestScreen();
    IBinder getLogger(String token);
    IBinder getPrinter();
    IBinder getTransProcess();
    IBinder getKeyManager();
    IBinder getPinpad();
    IBinder getRKIManager();
    IBinder getInsider(String hostPkg);
}
