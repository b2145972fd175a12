/*
 * Null-tolerant string helpers. removeAnyTypeStr turns any value into trimmed text, with null or
 * "null" becoming "". The numeric parsers build on it and return a fallback for bad input.
 */
package com.netease.nim.demo.News.Utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null 或 "null" 变为 ""，其余去掉首尾空格
     */
    public static String removeAnyTypeStr(Object obj) {
        if (obj == null) {
            return "";
        }
        String str = String.valueOf(obj).trim();
        // The check ignores case, so "NULL" and " Null " also become "".
        return "null".equalsIgnoreCase(str) ? "" : str;
    }

    public static int removeNullToInt(String str) {
        return removeNullToInt(str, 0);
    }

    public static int removeNullToInt(String str, int def) {
        try {
            // Example: " 12 " gives 12; "abc", "", null, or "3000000000" (beyond int range) give
            // def.
            return Integer.parseInt(removeAnyTypeStr(str));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long removeNullToLong(String str) {
        try {
            return Long.parseLong(removeAnyTypeStr(str));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return removeAnyTypeStr(str).length() == 0;
    }

    /**
     * Only ASCII digits count, so "-1", "1.5" and " 1" are false; length is not limited, so a long
     * digit string passes here yet removeNullToInt returns its default for it.
     */
    public static boolean isNumeric(String str) {
        return !isEmpty(str) && str.matches("[0-9]+");
    }

    /**
     * 半角转全角
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return "";
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }
}
