package com.jaltedex.service.aidl.transaction;

interface ITransProcessListener {
    void onTransReturn(int transResult, int errorCode, int interactionPointIndex);
    void onObtainData(int shdIndex, in byte[] amount, in byte[] paypass);
    void onWaitCard();
    void onPresentCardAgain();
    void onMultiAppSelection(in List<String> appNameList, boolean hasCancelKey);
    void onNfcCardReadingCompleted(int status);
    void onInputPin(int numOfPin);
}
