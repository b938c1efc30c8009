/*
 * Checks single text fields of salary-supervision data. Each validator treats null or empty input
 * as valid, returns null on success and otherwise returns a localized message with the label
 * formatted in. Codes are verified by weighted check characters, date texts by strict formatters
 * and numbers by regular expressions.
 */
package kd.sihc.soehrr.common.soess;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 薪酬监管数据字段校验，校验通过返回 null，否则返回带字段名称的提示
 */
public final class SalarySupervisionDataValiFieldMsg {

    private static final String PROJECT = "sihc-soehrr-common";

    /**
     * 统一社会信用代码字符集（不含 I、O、Z、S、V），下标即字符代表的值
     */
    private static final String CREDIT_CODE_CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";

    private static final int[] CREDIT_CODE_WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    /**
     * Weights for the first 17 digits of an identity number; the weighted sum modulo 11 indexes
     * ID_CARD_CHECK_CHARS.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CARD_CHECK_CHARS = "10X98765432";

    private static final Pattern ID_CARD_PATTERN = Pattern.compile("\\d{17}[0-9X]");

    /**
     * Accepts one or two digits, optionally followed by a dot and one or more zeros, so "12.00"
     * matches and "12." or "12.5" do not.
     */
    private static final Pattern PAY_MONTH_PATTERN = Pattern.compile("(\\d{1,2})(\\.0+)?");

    /**
     * STRICT rejects impossible dates such as February 30. uuuu is used because under STRICT a
     * yyyy year-of-era pattern without an era field does not resolve.
     */
    private static final DateTimeFormatter BIRTH_DATE = strict("uuuuMMdd");

    private static final DateTimeFormatter YEAR_MONTH = strict("uuuu-MM");

    private static final DateTimeFormatter DATE_TIME = strict("uuuu-MM-dd HH:mm:ss");

    private SalarySupervisionDataValiFieldMsg() {
    }

    /**
     * 18 位统一社会信用代码，末位为校验码
     */
    public static String validateCreditCode(String value, String label) {
        if (isEmpty(value)) {
            return null;
        }
        if (value.length() == 18) {
            int sum = 0;
            boolean valid = true;
            for (int i = 0; i < 17 && valid; i++) {
                int code = CREDIT_CODE_CHARS.indexOf(value.charAt(i));
                // A character outside the set gives -1 and ends the loop; the sum is then never
                // used.
                valid = code >= 0;
                sum += code * CREDIT_CODE_WEIGHTS[i];
            }
            // With 31 characters, the check value is (31 - sum mod 31) mod 31: a remainder of 5
            // gives index 26, the letter T, and a remainder of 0 gives index 0, the digit 0.
            if (valid && value.charAt(17) == CREDIT_CODE_CHARS.charAt((31 - sum % 31) % 31)) {
                return null;
            }
        }
        return ResManager.loadKDString("%s不是有效的统一社会信用代码。", "SalarySupervisionDataValiFieldMsg_0",
                PROJECT, label);
    }

    /**
     * 18 位居民身份证号码：校验码正确且出生日期真实、不晚于今天
     */
    public static String validateIdCard(String value, String label) {
        if (isEmpty(value)) {
            return null;
        }
        // Only uppercase X is accepted as the final character, so a lowercase x fails.
        if (ID_CARD_PATTERN.matcher(value).matches()) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (value.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            // A sum with remainder 2 expects X, and remainder 0 expects 1.
            if (value.charAt(17) == ID_CARD_CHECK_CHARS.charAt(sum % 11)) {
                try {
                    // Characters 7 to 14 hold the birth date as yyyyMMdd; a date after today gets
                    // the same message as a non-existent one.
                    if (!LocalDate.parse(value.substring(6, 14), BIRTH_DATE).isAfter(LocalDate.now())) {
                        return null;
                    }
                } catch (DateTimeParseException e) {
                    // 出生日期不存在，按格式错误提示
                }
            }
        }
        return ResManager.loadKDString("%s不是有效的身份证号码。", "SalarySupervisionDataValiFieldMsg_1",
                PROJECT, label);
    }

    /**
     * 出生年月，格式 yyyy-MM，且不晚于当前月
     */
    public static String validateBirthYearMonth(String value, String label) {
        if (isEmpty(value)) {
            return null;
        }
        try {
            if (!YearMonth.parse(value, YEAR_MONTH).isAfter(YearMonth.now())) {
                return null;
            }
        } catch (DateTimeParseException e) {
            // 格式错误
        }
        return ResManager.loadKDString("%s应为有效年月，格式为yyyy-MM。", "SalarySupervisionDataValiFieldMsg_2",
                PROJECT, label);
    }

    /**
     * 日期时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String validateDateTime(String value, String label) {
        if (isEmpty(value)) {
            return null;
        }
        try {
            LocalDateTime.parse(value, DATE_TIME);
            return null;
        } catch (DateTimeParseException e) {
            return ResManager.loadKDString("%s应为有效时间，格式为yyyy-MM-dd HH:mm:ss。",
                    "SalarySupervisionDataValiFieldMsg_3", PROJECT, label);
        }
    }

    /**
     * 不超过 max 位的非负整数
     */
    public static String validateIntMaxLen(String value, String label, int max) {
        // The pattern allows 1 to max ASCII digits with no sign or decimal point: with max 6,
        // "123456" passes, while "1234567", "-1" and "1.5" fail.
        if (isEmpty(value) || value.matches("\\d{1," + max + "}")) {
            return null;
        }
        return ResManager.loadKDString("%s应为不超过%d位的非负整数。", "SalarySupervisionDataValiFieldMsg_4",
                PROJECT, label, max);
    }

    /**
     * 发薪月数：1 到 12 的整数，小数字段的 “12.00” 视同 12
     */
    public static String validatePayMonthCount(String value, String label) {
        if (isEmpty(value)) {
            return null;
        }
        Matcher matcher = PAY_MONTH_PATTERN.matcher(value);
        if (matcher.matches()) {
            int count = Integer.parseInt(matcher.group(1));
            // Group 1 holds the whole-number part: "01" gives 1 and passes, while "0" and "13"
            // fail the range.
            if (count >= 1 && count <= 12) {
                return null;
            }
        }
        return ResManager.loadKDString("%s应为1到12之间的整数。", "SalarySupervisionDataValiFieldMsg_5",
                PROJECT, label);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static DateTimeFormatter strict(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
    }
}
