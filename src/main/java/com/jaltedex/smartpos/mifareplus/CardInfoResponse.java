package com.jaltedex.smartpos.mifareplus;

/**
 * 查询卡片信息返回
 */
public class CardInfoResponse {
    /**
     * 接口执行结果(0表示成功，其他表示失败)
     */
    public int errorCode;
    /**
     * {@link #errorCode}等于0时，查看ATR状态码。
     * <ul>
     * <li>等于0时，如果{@link #cardResponse}不为空，则返回 ATR数据；</li>
     * <li>等于1时，如果{@link #cardResponse}不为空，则返回 ATS 响应</li>
     * </ul>
     */
    public int statusCode;
    /**
     * {@link #errorCode}等于0时，如果{@link #statusCode}等于1，返回 ATS 响应
     */
    public byte[] cardResponse;
}
