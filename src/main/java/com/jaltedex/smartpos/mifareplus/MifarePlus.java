package com.jaltedex.smartpos.mifareplus;

/**
 * 射频卡接口
 */
public interface MifarePlus {

    /**
     * 查询 MifarePlus 卡的基本信息。
     *
     * @return CardInfoResponse 对象, 其中参数 errorCode>0 时， 含义如下:
     * <ul>
     * <li>1: 等待用户放置卡片超时</li>
     * <li>2: 同时有多张卡放置在感应区上</li>
     * <li>3: 卡片不支持</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse getCardInfo();

    /**
     * 对 Mifare Plus 卡进行认证。
     *
     * @param blockNo 块号
     * @param keyType 密钥类型
     * @param authKey 密钥存储扇区的数据
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 认证成功</li>
     * <li>1: 认证错误</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse authenticate(int blockNo, int keyType,
                                  byte[] authKey);

    /**
     * 读取 Mifare Plus 卡中指定数据区的数据。
     *
     * @param blockNo         数据区块的绝对块号
     * @param isMacRequired   是否需要附加MAC数据
     * @param isEncrypted     是否对返回数据加密(CBC加密)
     * @param isL3            是否失能AES加密进行读块
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 读取成功</li>
     * <li>1: 读取失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse readBlock(int blockNo, boolean isMacRequired,
                               boolean isEncrypted,boolean isL3);

    /**
     * 向 Mifare Plus 卡中指定数据区写数据。
     *
     * @param blockNo       数据区块的绝对块号
     * @param blockData     写块数据
     * @param isMacRequired 是否需要附加MAC数据
     * @param isEncrypted   是否对返回数据加密(CBC加密)
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 写入成功</li>
     * <li>1: 写入失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse writeBlock(int blockNo, boolean isMacRequired,
                                boolean isEncrypted,byte[] blockData);

    /**
     * 向 Mifare Plus 卡中指定数据区写值。
     *
     * @param blockNo       数据区块的绝对块号
     * @param isMacRequired 是否需要附加MAC数据
     * @param blockValue    写块值
     * @param isEncrypted   是否对返回数据加密(CBC加密)
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 写入成功</li>
     * <li>1: 写入失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse writeValue(int blockNo, boolean isMacRequired, boolean isEncrypted,
                               int blockValue);

    /**
     * 读取 Mifare Plus 卡中指定数据的值。
     *
     * @param blockNo       数据区块的绝对块号
     * @param isMacRequired 是否需要附加MAC数据
     * @param isEncrypted   是否对返回数据加密(CBC加密)
     * @param isL3          是否失能AES加密进行读块
     * @return ReadValueResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 读取成功</li>
     * <li>1: 读取失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    ReadValueResponse readValue(int blockNo, boolean isMacRequired,
                                boolean isEncrypted,boolean isL3);

    /**
     * 对 Mifare Plus 卡中指定数据区执行数值增加操作。
     *
     * @param blockNo       数据区块的绝对块号
     * @param isMacRequired 是否需要附加MAC数据
     * @param value         增加值
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 增加值操作成功</li>
     * <li>1: 增加值操作失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse increment(int blockNo, boolean isMacRequired, int value);

    /**
     * 对 Mifare Plus 卡中指定数据区执行数值减少值操作。
     *
     * @param blockNo       数据区块的绝对块号
     * @param isMacRequired 是否需要附加MAC数据
     * @param value         减少值
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 减少值操作成功</li>
     * <li>1: 减少值操作失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse decrement(int blockNo, boolean isMacRequired, int value);

    /**
     * 从 Mifare Plus 卡的指定数据区复制数据到传输缓存中。
     *
     * @param blockNo 要复制的块
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 复制块数据操作成功</li>
     * <li>1: 复制块数据操作失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse restore(int blockNo, boolean isMacRequired);

    /**
     * 把 Mifare Plus 卡的传输缓存中的数据转移到卡片指定数据区中进行存储。
     *
     * @param blockNo 要转移到的目的块
     * @return CardInfoResponse 对象, 其中参数 errorCode 含义如下:
     * <ul>
     * <li>0: 传输取值操作成功</li>
     * <li>1: 传输取值操作失败</li>
     * <li>0x10000: 其他不可知的错误</li>
     * </ul>
     */
    CardInfoResponse transfer(int blockNo, boolean isMacRequired);

}
