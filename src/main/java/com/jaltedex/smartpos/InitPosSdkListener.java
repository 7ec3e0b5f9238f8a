package com.jaltedex.smartpos;

/**
 * How initPosSdk ended: bound to the device's POS service, or the code telling why not (7101: no context, or not
 * exactly one service answers the action; 7102: the service handed out no binder, or registering with it failed).
 */
public interface InitPosSdkListener {
    void onInitPosSuccess();

    void onInitPosFail(int code);
}
