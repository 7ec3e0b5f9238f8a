/*
 * Describes one piece of text for the printer, used on its own with Printer.addSingleText or as
 * one column in the list given to addMultiText. By default the text is centered (align 1) at font
 * size 24 in plain style, and width and columnSpacing are -1. Every field is public and can also
 * be reached through getters and setters that only copy the value.
 */
package com.jaltedex.smartpos.printer;

/**
 * 文本打印信息。
 */
public class TextInfo {

    /**
     * 打印字符串
     */
    public String text;
    /**
     * 对齐格式(仅对多列打印中，每一个打印函数有效)
     * <ul>
     * <li>0 - 左对齐</li>
     * <li>1 - 居中</li>
     * <li>2 - 右对齐</li>
     * </ul>
     */
    public int align = 1;
    /**
     * 字号大小。
     */
    public int fontSize = 24;
    /**
     * 多列打印模式中，字体宽度（字体点阵数）。默认为-1。
     */
    public int width = -1;
    /**
     * 多列打印模式中，列间距（字体点阵数）。默认为-1。
     */
    public int columnSpacing = -1;
    /**
     * 是否使用粗体，true 粗体，false普通字体
     */
    public boolean isBold = false;
    /**
     * 是否使用斜体，true 斜体，false普通字体
     */
    public boolean isItalic = false;
    /**
     * 是否使用下划线，true带下划线，false不带下划线
     */
    public boolean isWithUnderline = false;
    /**
     * 是否反显
     */
    public boolean isReverseText = false;
    /**
     * 是否采取自定义行间距。true使用自定义行间距，需使用 Printer.setLineSpacing()
     * 函数设置行间距; false使用默认紧密排列。
     */
    public boolean isLineSpacingEffective = false;

    /**
     * Leaves text null, and every other field keeps its default.
     */
    public TextInfo() {
    }

    /**
     * Sets only the text, so new TextInfo("Total") still has align 1, fontSize 24 and every style
     * flag false.
     */
    public TextInfo(String text) {
        this.text = text;
    }

    public int getAlign() {
        return align;
    }

    public int getColumnSpacing() {
        return columnSpacing;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public boolean isBold() {
        return isBold;
    }

    /**
     * <ul>
     * <li>0 - 左对齐</li>
     * <li>1 - 居中</li>
     * <li>2 - 右对齐</li>
     * </ul>
     *
     * @param align
     */
    public void setAlign(final int align) {
        // Any int is stored as given; nothing here restricts it to 0, 1 or 2.
        this.align = align;
    }

    public void setBold(final boolean isBold) {
        this.isBold = isBold;
    }

    public void setColumnSpacing(final int columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Any int is accepted here, and the default is -1.
     */
    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * isItalic, isWithUnderline and isReverseText each start false and are set independently of
     * isBold and of each other.
     */
    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public boolean isWithUnderline() {
        return isWithUnderline;
    }

    public void setWithUnderline(boolean withUnderline) {
        isWithUnderline = withUnderline;
    }

    public boolean isReverseText() {
        return isReverseText;
    }

    public void setReverseText(boolean reverseText) {
        isReverseText = reverseText;
    }

    public boolean isLineSpacingEffective() {
        return isLineSpacingEffective;
    }

    public void setLineSpacingEffective(boolean lineSpacingEffective) {
        isLineSpacingEffective = lineSpacingEffective;
    }
}
