/*
 * Holds static text helpers with no state. ToDBC turns full-width characters into half-width ones,
 * and StringFilter swaps the bracket characters, drops two others and trims.
 */
package com.miritix.k12.utils;

/**
 * 字符串工具类: 让 TextView 中的中英文混排换行整齐
 */
public class StringUtil {

    private static final StringUtil INSTANCE = new StringUtil();

    public static StringUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 全角转半角 (全角空格 → 空格, ！～ → !~)
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // 65248 is the gap between the full-width forms U+FF01 to U+FF5E and ASCII 0x21 to
                // 0x7E. For example, U+FF01 minus 65248 gives '!'. The bounds are exclusive, so
                // U+FF00 and U+FF5F stay as they are.
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 替换中文括号, 去掉特殊字符
     */
    public static String StringFilter(String str) {
        // replaceAll takes a regex, and these bracket characters are plain literals in one.
        str = str.replaceAll("【", "[").replaceAll("】", "]");
        return str.replaceAll("[『』]", "").trim();
    }
}
