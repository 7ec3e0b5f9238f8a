package com.jaltedex.service.aidl.transaction;

interface IEmvCardLogListener {
    void onError(int code);
    void onEmvCardLog(in List<String> list);
}
