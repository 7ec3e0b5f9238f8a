package com.jaltedex.smartpos.cardreader;

/**
 * openEmvCard 查找卡片的回调，与 CardListener 相同
 */
public interface EmvCardListener extends CardListener {
}
