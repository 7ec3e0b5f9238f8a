/*
 * Two public fields that stay 0 and false until filled.
 */
package com.jaltedex.smartpos.insider;

/**
 * 功能查询结果
 */
public class FeatureResponse {
    public int errorCode;
    public boolean isFeatureSupported;
}
