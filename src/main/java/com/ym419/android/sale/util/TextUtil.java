/*
 * String helpers: an emptiness check, two-decimal formatting of numeric text with BigDecimal, and
 * conversion of Chinese characters to pinyin with pinyin4j.
 */
package com.ym419.android.sale.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文本工具
 */
public class TextUtil {

    /**
     * null 或空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 数字文本保留两位小数，如 "1.5" 得 "1.50"
     */
    public static String numFormat(String num) {
        // HALF_UP rounds "2.345" to "2.35", and toPlainString avoids exponent form, so "1E+3"
        // gives "1000.00". Non-numeric text throws NumberFormatException.
        return new BigDecimal(num).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 汉字转小写无声调拼音，其他字符原样保留，如 "北京a" 得 "beijinga"
     */
    public static String getPingYin(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        try {
            for (char c : src.toCharArray()) {
                // 非汉字查不到拼音，返回 null
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // A character with several readings takes only the first one listed.
                sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // If the output format is rejected, the text converted up to that point is returned.
        return sb.toString();
    }
}
