/*
 * Tests page input text for operator or sheet-name characters and for Han ideographs; both checks
 * answer false for null.
 */
package kd.sihc.soehrr.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 页面输入文本的字符检查
 */
public class SoeHrrPageUtils {

    /**
     * 运算符及工作表名称中不允许的字符
     */
    private static final String CALCULATOR_CHARS = "+-*\\:?/[]<>=!()^&";

    /**
     * 文本中是否含有运算符或工作表名称中不允许的字符：+-*\:?/[]<>=!()^&，空文本为 false
     */
    public static boolean hasCalculator(String text) {
        return StringUtils.containsAny(text, CALCULATOR_CHARS);
    }

    /**
     * 文本中是否含有中文（汉字），空文本为 false
     */
    public static boolean hasChinese(String text) {
        // Code points are used rather than chars, so ideographs outside the Basic Multilingual
        // Plane count; full-width punctuation is not Han script and is ignored.
        return text != null
                && text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }
}
