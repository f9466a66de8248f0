/*
 * Null-tolerant conversions of arbitrary values to strings and numbers.
 */
package com.norvimex.sdk.util;

/**
 * 通用的数据转换工具
 */
public class CommUtil {

    /**
     * null转为空字符串，其余取去掉首尾空白的字符串
     */
    public static String null2String(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    /**
     * null或无法转换的值转为0
     */
    public static double null2Double(Object value) {
        try {
            // Null becomes an empty string, which parseDouble rejects, so null gives 0. A value of
            // " 3.5 " is trimmed and gives 3.5.
            return Double.parseDouble(null2String(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
