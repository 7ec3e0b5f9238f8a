/*
 * Groups the key layout passed to Pinpad.startPinInput: one KeyRegion for the whole keyboard area,
 * plus separate lists of function-key and number-key regions.
 */
package com.jaltedex.smartpos.pinpad;

import java.util.List;

public class PinpadRegion {
    /**
     * All three fields stay null until set. The lists are stored and returned as the same objects,
     * so later changes to a list passed in show through the getter.
     */
    private List<KeyRegion> mFuncKeyList;
    private KeyRegion mKeyboardRegion;
    private List<KeyRegion> mNumKeyList;

    public List<KeyRegion> getFuncKeyList() {
        return mFuncKeyList;
    }

    public KeyRegion getKeyboardRegion() {
        return mKeyboardRegion;
    }

    public List<KeyRegion> getNumKeyList() {
        return mNumKeyList;
    }

    public void setFuncKeyList(final List<KeyRegion> funcKeyList) {
        mFuncKeyList = funcKeyList;
    }

    public void setKeyboardRegion(final KeyRegion keyboardRegion) {
        mKeyboardRegion = keyboardRegion;
    }

    public void setNumKeyList(final List<KeyRegion> numKeyList) {
        mNumKeyList = numKeyList;
    }
}
