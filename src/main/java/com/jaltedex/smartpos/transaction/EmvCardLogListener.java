/*
 * Log entries arrive as a list of strings, or an int error code.
 */
package com.jaltedex.smartpos.transaction;

import java.util.List;

/**
 * 卡片交易日志回调
 */
public interface EmvCardLogListener {
    void onError(int code);

    void onEmvCardLog(List<String> list);
}
