/*
 * Runs each field validator over accepted and rejected texts with the label 字段. A rejection is
 * recognised by a message starting with that label, and success by null.
 */
package kd.sihc.soehrr.common.soess;

import static kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg.validateBirthYearMonth;
import static kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg.validateCreditCode;
import static kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg.validateDateTime;
import static kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg.validateIdCard;
import static kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg.validateIntMaxLen;
import static kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg.validatePayMonthCount;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

class SalarySupervisionDataValiFieldMsgTest {

    /** 合法值（含空值）返回 null，非法值返回带字段名称的提示 */
    private static void check(Function<String, String> rule, String[] valid, String[] invalid) {
        for (String value : valid) {
            assertNull(rule.apply(value), value);
        }
        for (String value : invalid) {
            String msg = rule.apply(value);
            // Checking the prefix proves the label is formatted into the message without fixing
            // the rest of its wording.
            assertTrue(msg != null && msg.startsWith("字段"), value + " -> " + msg);
        }
    }

    @Test
    void creditCodeNeedsCodeSetAndCheckChar() {
        // The rejects alter only the check character, put an O outside the code set, drop to 17
        // characters, or use lowercase letters.
        check(v -> validateCreditCode(v, "字段"),
                new String[] {null, "", "91350100M000100Y43", "121000004000003980"},
                new String[] {"91350100M000100Y44", "9135010OM000100Y43", "91350100M000100Y4", "91350100m000100y43"});
    }

    @Test
    void idCardNeedsCheckCharAndRealPastBirthDate() {
        // The rejects include a lowercase x and texts whose birth dates are February 30 and a day
        // in 2099.
        check(v -> validateIdCard(v, "字段"),
                new String[] {null, "", "11010519491231002X"},
                new String[] {"110105194912310021", "11010519491231002x", "110105194902300020",
                    "110105209901010012", "1101051949123100"});
    }

    @Test
    void dateTextsAreStrict() {
        // 1990-2 fails because MM needs two digits, and 2999-01 parses but lies after the current
        // month.
        check(v -> validateBirthYearMonth(v, "字段"), new String[] {"", "1990-02"},
                new String[] {"199002", "1990-13", "1990-2", "2999-01"});
        // 2023-02-29 is rejected because 2023 is not a leap year, while 2024-02-29 passes.
        check(v -> validateDateTime(v, "字段"), new String[] {"", "2024-02-29 23:59:59"},
                new String[] {"2023-02-29 10:00:00", "2024-01-01", "2024-01-01 24:00:00"});
    }

    @Test
    void numbersKeepTheirRange() {
        check(v -> validateIntMaxLen(v, "字段", 6), new String[] {"", "0", "123456"},
                new String[] {"1234567", "-1", "1.5", "a1"});
        check(v -> validatePayMonthCount(v, "字段"), new String[] {"", "1", "12", "12.00"},
                new String[] {"0", "13", "12.5", "-1", "x"});
        // Pins the full message text, showing that max is formatted into it as 6.
        assertEquals("字段应为不超过6位的非负整数。", validateIntMaxLen("1234567", "字段", 6));
    }
}
