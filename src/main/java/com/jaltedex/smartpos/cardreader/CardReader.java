package com.jaltedex.smartpos.cardreader;

import android.os.Bundle;

import com.jaltedex.smartpos.JalteDexException;
import com.jaltedex.smartpos.cardreader.felica.FelicaListener;
import com.jaltedex.smartpos.cardreader.mem.MemoryCardListener;
import com.jaltedex.smartpos.memorycard.MemoryCard;
import com.jaltedex.smartpos.mifareClassic.MifareClassic;
import com.jaltedex.smartpos.mifareUltralight.MifareUltralight;
import com.jaltedex.smartpos.mifareplus.MifarePlus;

import java.util.List;

/**
 * 获取IC卡、磁卡、射频卡读卡器的接口
 */
public interface CardReader {

    /**
     *
     * @param queryInfo 卡槽类型
     * @return 返回状态码
     * @throws JalteDexException 异常码。
     */
    Bundle checkCardPresence(int queryInfo) throws JalteDexException;

    /**
     *
     * @param supportCardType 支持的卡类型
     * @param timeout 超时时间
     * @param cardListener 查找卡的回调接口
     * @throws JalteDexException
     */
    void openCard(int supportCardType, int timeout, CardListener cardListener) throws JalteDexException;

    /**
     * 打开 sam 层
     * @param slot 需要打开的 sam 卡卡槽
     * @param response 重置 sam 卡后的响应
     * @return 返回状态码
     */
    int openPsamCard(int slot, ResponseData response);

    /**
     * 获取MemoryCard对象
     * @return MemoryCard
     */
    MemoryCard getMemoryCardHandler();

    /**
     * 获取MifareClassic对象
     * @return MifareClassic
     */
    MifareClassic getMifareClassicHandler();

    /**
     * 获取MifarePlus对象
     * @return MifarePlus
     */
    MifarePlus getMifarePlusHandler();

    /**
     * 获取MifareUltralight对象
     * @return MifareUltralight
     */
    MifareUltralight getMifareUltralightHandler();

    /**
     *
     * @param openCardSlot 卡槽
     * @param timeout 超时时间
     * @param emvCardListener 查找卡片的回调接口
     * @throws JalteDexException
     */
    void openEmvCard(int openCardSlot, int timeout, EmvCardListener emvCardListener) throws JalteDexException;

    /**
     *
     * @return 返回状态码
     */
    int cancelOperation();

    /**
     * 对apdu通道的指定sam卡进行下电
     * @param slot 卡槽
     */
    int powerOff(int slot);

    /**
     *
     * @param slot 卡槽
     * @param reqData 数据流
     * @param reqLen 数据流长度
     * @param maxRespLen 响应最大长度
     * @param response 返回的数据流
     * @return 返回状态码
     */
    int sendApdu(int slot, byte[] reqData, int reqLen, int maxRespLen, ApduResponse response);

    /**
     * 多次往某卡槽发送ADPU指令
     *
     * @param openCardSlot 卡槽
     * @param reqDATA 接收传递过来的数据
     * @param response resp 接收APDU执行后返回结果
     */
    @Deprecated
    int sendMultiApdu(int openCardSlot, List<byte[]> reqDATA, List<ApduResponse> response);

    /**
     * 这个接口可以发送felica指令
     * @param reqData 请求数据
     * @param reqLen 请求数据流数据
     * @param resp 返回数据
     * @return 返回状态码
     */
    int felicaSendCmd(byte[] reqData, int reqLen, ResponseData resp);

    /**
     * 射频卡读取失败后读取磁卡
     *
     * @param resp 返回数据
     * @return 状态码
     */
    int readMagCardAfterRfFail(MagCardResponse resp);

    /**
     *
     * @param supportCardType 卡的类型
     * @param pollingTimeout 超时时间
     * @param requestMode 请求模式
     * @param timeSlot 时隙数
     * @param felicaListener 回调接口
     * @throws JalteDexException
     */
    void openFelica(int supportCardType, int pollingTimeout, int requestMode, int timeSlot, FelicaListener felicaListener)
            throws JalteDexException;

    /**
     * 打开内存卡
     *
     * @param itemType 接触/非接内存卡类型
     * @param timeout  超时时间
     * @param listener 回调接口
     * @throws JalteDexException
     */
    void openMemoryCard(int itemType, int timeout, MemoryCardListener listener) throws JalteDexException;
}
