package com.jaltedex.smartpos.log;

/**
 * Neither method declares a checked exception; results come back only as the returned status code.
 */
public interface Logger {

  /**
     * 导出日志
     * @param errorLogPath 导出的文件路径（含文件名）
     * @return int 返回状态码
     */
  int exportLog(String errorLogPath);

  /**
   * 开启详细日志
   *
   * @param filePrefix  文件名前缀
   * @param isBusiness 是否为业务日志
   * @param logs       日志选项
   * @return int 返回状态码
   */
  int enableDetailedLog(String filePrefix, boolean isBusiness, int logs);
}
