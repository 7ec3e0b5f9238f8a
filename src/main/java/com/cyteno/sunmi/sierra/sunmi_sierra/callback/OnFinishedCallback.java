package com.cyteno.sunmi.sierra.sunmi_sierra.callback;

/** Receives the JSON reply of one Sierra payment call. */
public interface OnFinishedCallback {
    void onFinish(String json);
}
