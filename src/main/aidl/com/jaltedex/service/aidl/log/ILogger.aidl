package com.jaltedex.service.aidl.log;

interface ILogger {
    int enableDetailedLog(boolean enable, int keepHours);
    int exportLog();
}
