/*
 * Polls the GPIO event state in an endless loop. Whenever it reads 0, it fetches up to 256 bytes
 * of interrupt data and dispatches on the first byte: 1 broadcasts tamper status and may beep
 * locally, 2 broadcasts a card-info callback, 3 injects key characters on P5K devices, and 4
 * injects pairs of scan code and modifier. Other type bytes and failed reads are ignored. The loop
 * has no exit, so it holds its thread permanently.
 */
package com.jaltedex.service;

import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import com.wise.posservice.posmanager.jnihelper.Device;
import com.wise.posservice.posmanager.jnihelper.Gpio;
import com.jaltedex.service.util.BeepPlayer;
import com.jaltedex.service.util.Convection;
import com.jaltedex.service.util.KeyBoardEventUtil;
import com.jaltedex.service.util.SystemUtil;
import com.jaltedex.service.util.WLog;

import java.util.Arrays;

public class TamperEventLoop implements Runnable {
    private final AppServiceApplication application;

    public TamperEventLoop(AppServiceApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        // There is no exit condition and no delay here, so how often it polls depends only on how
        // long the native calls take.
        while (true) {
            //Gpio.getTemperOrEvent():0，是事件状态
            int state = Gpio.getTemperOrEvent();
            if (state == 0) {
                byte[] data = new byte[256];
                int[] dataLen = new int[1]; // 返回真实数据长度
                //获取防拆事件，刷卡事件，P5K 特殊按键信息，物理按键信息事件
                int res = Device.getInterruptEvents(data, dataLen);
                // Clamps the reported length to the range 0 to 256, so the copies below never read
                // past the buffer. For example, a dataLen of 300 gives 256 and -5 gives 0.
                int len = Math.max(0, Math.min(dataLen[0], data.length));
                if (res == 0 && len > 0) {
                    WLog.logDefault("AppServerApplication", "getSpEvent() getInterruptEvents data  = " + Convection.byte2HexStr(data, len));
                    if (data[0] == 1) { //防拆开关事件
                        // The status is everything after the type byte. With len 1 it is empty and
                        // statusLen is 0.
                        byte[] status = new byte[len - 1];
                        System.arraycopy(data, 1, status, 0, len - 1);
                        Intent intent = new Intent();
                        intent.setAction("com.weipass.SP_TAMPER");
                        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.addFlags(0x01000000);
                        intent.putExtra("status", status);
                        intent.putExtra("statusLen", len - 1);
                        // The status bytes go to the beep handler before the broadcast. When
                        // SystemUtil reports no SP beep support, BeepPlayer also sounds the tamper
                        // alert locally.
                        AppServiceApplication.handleCardPressedTamperBeep(true, status);

                        Parcel parcel = Parcel.obtain();
                        parcel.writeInt(-1);
                        AppServiceApplication.sendBroadcast(intent, parcel);

                        if (SystemUtil.isNotSupportSPBeep()) {
                            BeepPlayer.onTamperTriggered(AppServiceApplication.getContextObject());
                        }
                    } else if (data[0] == 2) {
                        Intent intent = new Intent();
                        intent.setAction("com.wpos.cardinfo.callback");
                        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.addFlags(0x01000000);
                        Parcel parcel = Parcel.obtain();
                        parcel.writeInt(-1);
                        AppServiceApplication.sendBroadcast(intent, parcel);
                    } else if (data[0] == 3) {
                        if (SystemUtil.isP5K()) {
                            // Layout is [3, count, chars...], with count capped by the bytes
                            // actually present. For example, len 5 and count 9 give length 3,
                            // copying data[2..4]. A negative count makes copyOfRange throw, and
                            // the empty catch leaves the result with no keys.
                            int length = len > 2 ? Math.min(data[1], len - 2) : 0;
                            byte[] result = new byte[0];
                            try {
                                result = Arrays.copyOfRange(data, 2, 2 + length);
                            } catch (Exception e) {
                            }
                            for (int i = 0; i < result.length; i++) {
                                char spKeyCode = (char) result[i];
                                Log.d("AppServerApplication", "getSpEvent: spKeyCode char "
                                        + spKeyCode);
                                KeyBoardEventUtil.ins().injectAndroidKeyEventFormSp(spKeyCode);
                            }
                        }
                    } else if (data[0] == 4) {
                        // Layout is [4, count, scan, alt, ...], with count capped at complete
                        // pairs. For example, len 7 and count 5 give (7-2)/2 = 2 pairs. A negative
                        // count skips the loop.
                        int keyNum = len > 1 ? Math.min(data[1], (len - 2) / 2) : 0;
                        // pos is advanced before each read, so pair i comes from data[2+2i] and
                        // data[3+2i].
                        int pos = 1;
                        for (int i = 0; i < keyNum; i++) {
                            pos = pos + 1;
                            char scanCode = (char) data[pos];
                            pos = pos + 1;
                            byte alt = data[pos];
                            KeyBoardEventUtil.ins().injectAndroidKeyEventFormSp(scanCode, alt);
                        }
                    }
                }
            }
        }
    }
}
