package com.jaltedex.smartpos.mifareplus;

/**
 * 读取block值返回
 */
public class ReadValueResponse {
    /**
     * 接口执行结果(0表示成功，其他表示失败)
     */
    public int errorCode;
    /**
     * 读ATR状态码
     */
    public int statusCode;
    /**
     * 取值
     */
    public int value;
}
