package com.jaltedex.service.util;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.jaltedex.service.AppServiceApplication;

/** Feeds the keys the SP reports into Android as key events. */
public class KeyBoardEventUtil {
    private static final KeyBoardEventUtil INS = new KeyBoardEventUtil();
    private final KeyCharacterMap keyMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

    public static KeyBoardEventUtil ins() {
        return INS;
    }

    /** A special key of the SP: the character it stands for. */
    public void injectAndroidKeyEventFormSp(char spKeyCode) {
        injectAndroidKeyEventFormSp(spKeyCode, (byte) 0);
    }

    /** A physical key: the character of its scan code, with Alt held when alt is not 0. */
    public void injectAndroidKeyEventFormSp(char scanCode, byte alt) {
        KeyEvent[] events = keyMap.getEvents(new char[]{scanCode});
        if (events == null) {
            WLog.logDefault("KeyBoardEventUtil", "no key for " + (int) scanCode);
            return;
        }
        InputManager inputManager = AppServiceApplication.getContextObject().getSystemService(InputManager.class);
        long now = SystemClock.uptimeMillis();
        for (KeyEvent event : events) {
            int meta = event.getMetaState() | (alt != 0 ? KeyEvent.META_ALT_ON : 0);
            inputManager.injectInputEvent(new KeyEvent(now, now, event.getAction(), event.getKeyCode(), 0, meta),
                    InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        }
    }
}
