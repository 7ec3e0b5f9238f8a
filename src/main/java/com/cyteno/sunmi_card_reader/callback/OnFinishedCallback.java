package com.cyteno.sunmi_card_reader.callback;

/** Receives the JSON reply of one card-reader call. */
public interface OnFinishedCallback {
  void onFinish(String json);
}
