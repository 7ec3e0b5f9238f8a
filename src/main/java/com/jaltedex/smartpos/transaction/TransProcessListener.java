/*
 * onTransReturn carries the result, an error code and an interaction point index; the other
 * callbacks ask for amount data, a card, a choice among named apps, or PIN entry.
 */
package com.jaltedex.smartpos.transaction;

import java.util.List;

/**
 * 交易流程异步回调
 */
public interface TransProcessListener {
    void onTransReturn(int transResult, int errorCode, int interactionPointIndex);

    void onObtainData(int shdIndex, byte[] amount, byte[] paypass);

    void onWaitCard();

    void onPresentCardAgain();

    void onMultiAppSelection(List<String> appNameList, boolean hasCancelKey);

    void onNfcCardReadingCompleted(int status);

    void onInputPin(int numOfPin);
}
