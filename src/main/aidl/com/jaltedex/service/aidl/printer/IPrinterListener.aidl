package com.jaltedex.service.aidl.printer;

interface IPrinterListener {
    void onReport(int reportCode);
    void onFinish();
    void onError(int error);
}
