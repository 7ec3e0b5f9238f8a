package com.jaltedex.smartpos.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.jaltedex.smartpos.JalteDexException;

import java.util.List;
import java.util.Map;

/**
 * 打印机接口。
 */
public interface Printer {

    /**
     * 打印机初始化。调用打印函数时，如果没有先调用本接口初始化，在调用打印函数会失败。
     *
     * @return 接口执行结果： 0-成功，其它-失败
     */
    int initPrinter();

    /**
     * 设置打印灰度等级。 指定打印的灰度等级，
     * 在与 addSingleText(), addMultiText(), addPicture(), addQrCode(),
     * addBarCode() 这类函数配合使用时可以多次调用，不会对打印任务生成单独打印步骤，
     * 但是建议还是只在打印开始前调用一次，方便 driver 内部规划打印步骤。
     *
     * @param gray 灰度
     * @return 接口执行结果： 0-成功，其它-失败
     */
    int setGrayLevel(int gray);

    /**
     * 设置打印字体
     *
     * @param fontConfig flag       ：字体类型
     *                   language   : 语种
     *                   asc_scale  : ASCll缩放倍数
     *                   asc_size   : ASCll点阵大小
     *                   asc_matrix : ASCll点阵大小
     *                   asc_space  : ASCll字间距
     *                   hz_scale   : HZ 缩放倍数
     *                   hz_size    : HZ 点阵大小
     *                   hz_matrix  : HZ 点阵大小
     *                   hz_space   : HZ 字间距
     */
    void setPrintFont(Bundle fontConfig) throws JalteDexException;

    /**
     * 设置默认对齐格式，此对齐格式将在各种打印方式中生效，仅在addSingleText(), addMultiText(),
     * addPicture(), addQrCode(), addBarCode()这类函数配合使用时可以多次调用，
     * 不会对打印任务生成单独打印步骤，但是建议还是只在打印开始前调用一次，
     * 方便driver内部规划打印步骤。
     *
     * @param style 打印对齐配置
     */
    void setDefaultAlignment(AlignmentStyle style);

    /**
     * 设置打印行距。可以在addSingleText(), addMultiText(), addPicture(), addQrCode(),
     * addBarCode()这类函数配合使用时可以多次调用，不会对打印任务生成单独打印步骤，
     * 但是建议还是只在打印开始前调用一次，方便driver内部规划打印步骤。
     *
     * @param lineSpacing 与 addSingleText() 中的 lineSpacingEffective 成员函数配合使用
     * @throws JalteDexException
     */
    void setLineSpacing(int lineSpacing) throws JalteDexException;

    /**
     * 添加单行文本到打印串。可以与 addMultiText(),addPicture(), addQrCode(), addBarCode()
     * 这类函数同时使用，一起添加到打印任务里。
     *
     * @param printInfo 打印信息
     */
    void addSingleText(TextInfo printInfo) throws JalteDexException;

    /**
     * 添加多列文本到打印串。可以与 addSingleText(),addPicture(), addQrCode(), addBarCode()
     * 这类函数同时使用，一起添加到打印任务里。
     *
     * @param textList 多列文本打印设置
     * @throws JalteDexException
     */
    void addMultiText(List<TextInfo> textList) throws JalteDexException;

    /**
     * 添加图片到打印串。可以与 addSingleText(), addMultiText(), addQrCode(), addBarCode()
     * 这类函数同时使用，一起添加到打印任务里。
     *
     * @param align     一行中的位置，0-居左  1-居中 2-居右
     * @param bmpImg    需要打印的图像
     * @throws JalteDexException
     */
    void addPicture(int align, Bitmap bmpImg) throws JalteDexException;

    /**
     * 添加二维码到打印队列。可以与 addSingleText(), addMultiText(), addPicture(), addBarCode()
     * 这类函数同时使用，一起添加到打印任务里。
     *
     * @param errorCorrectionLevel 二维码纠错等级，取值如下：
     *                             <ul>
     *                             <li> 0 - 7 %</li>
     *                             <li> 1 - 15%</li>
     *                             <li> 2 - 25%</li>
     *                             <li> 3 - 30%</li>
     *                             </ul>
     * @param width                二维码宽度加上文字大小
     * @param content              QR的内容
     * @throws JalteDexException
     */
    void addQrCode(int errorCorrectionLevel, int width, String content) throws JalteDexException;

    /**
     * 添加条形码到打印队列。可以与 addSingleText(), addMultiText(), addPicture(), addQrCode()
     * 这类函数同时使用，一起添加到打印任务里。
     *
     * @param barcodeType   条形码类型
     *                      <ul>
     *                      <li> 0 - UPCA</li>
     *                      <li> 1 - UPCE</li>
     *                      <li> 2 - EAN13</li>
     *                      <li> 3 - EAN8</li>
     *                      <li> 4 - CODE39</li>
     *                      <li> 5 - ITF</li>
     *                      <li> 6 - CODABAR</li>
     *                      <li> 7 - CODE93</li>
     *                      <li> 8 - CODE128</li>
     *                      </ul>
     * @param width         条宽(1-5)
     * @param height        条高
     * @param content       需要打印的字符串
     * @throws JalteDexException
     */
    void addBarCode(int barcodeType, int width, int height,String content) throws JalteDexException;

    /**
     * 开始打印。
     *
     * @param bundle printerConfig: 打印参数设置
     * @param cb     依据不同情况返回相应的值：
     *               <ul>
     *               <li><b>0</b> : 成功</li>
     *               <li><b>1</b> ：打印出错</li>
     *               <li><b>2</b> : 打印无纸</li>
     *               <li><b>8</b> : 电量低</li>
     *               <li><b>242</b> : 打印过热</li>
     *               <li><b>其他</b> : 异常</li>
     *               </ul>
     */
    void startPrinting(Bundle bundle, PrinterListener cb) throws JalteDexException;


    /**
     * 走纸（送出空白的白纸）。可以 addSingleText(), addMultiText(), addPicture(),
     * addQrCode(), addBarCode()这类函数同时使用，一起添加到打印任务里。
     *
     * @param pixel 走纸的纵向点数（走纸距离）
     * @throws JalteDexException
     */
    void feedPaper(int pixel) throws JalteDexException;

    /**
     * 获取打印走纸长度（单位：像素）。
     *
     * @return 返回打印机走纸长度（单位：像素）
     * @throws JalteDexException
     */
    long getPrinterMileage() throws JalteDexException;

    /**
     * 清除打印机走纸长度（单位：像素）。
     *
     * @throws JalteDexException
     */
    void clearPrinterMileage() throws JalteDexException;

    /**
     * 获取打印机状态。
     *
     * @return 打印机状态信息
     * @throws JalteDexException
     */
    Map<String, Object> getPrinterStatus() throws JalteDexException;
}
