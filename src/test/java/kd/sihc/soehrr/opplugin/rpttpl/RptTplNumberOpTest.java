/*
 * Checks template save, submit and disable. Numbers with Chinese or calculator characters are
 * refused; the message ends with the re-enter text, or with the code-rule text once a code rule
 * exists for the entity. Submit needs islocksample. Disable refuses templates still used by an
 * unfinished fill task or an enabled cyclic collect task.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class RptTplNumberOpTest {

    private static final String TPL = "soehrr_rpttpl";

    private static final String CODE_RULE_MSG = "请联系管理员调整编码规则。";

    private static final String REENTER_MSG = "请重新录入。";

    @Test
    void numberWithChineseOrCalculatorIsRefusedWithCodeRuleOrReenterMessage() {
        TestData.reset(7L);
        // The same id 1 is saved with each bad number in turn, Chinese and then "+".
        for (String number : Arrays.asList("报表1", "A+B")) {
            TestData.save(TPL, "id", 1L, "number", number);
            OperationResult result = TestData.run("save", TPL, null, 1L);
            assertFalse(result.isSuccess(), number);
            assertTrue(TestData.messages(result).get(0).endsWith(REENTER_MSG), number);
        }
        // With a code rule on soehrr_rpttpl, the same bad number gets the code-rule message.
        TestData.save("bos_coderule", "bizobject", TPL, "prefix", "RPT");
        OperationResult ruled = TestData.run("save", TPL, null, 1L);
        assertTrue(TestData.messages(ruled).get(0).endsWith(CODE_RULE_MSG), TestData.messages(ruled).toString());

        // Underscore and dot pass the number check, and the name is kept.
        TestData.save(TPL, "id", 2L, "number", "RPT_01.a", "name", "月报");
        OperationResult passed = TestData.run("save", TPL, null, 2L);
        assertTrue(passed.isSuccess(), TestData.messages(passed).toString());
        assertEquals("月报", TestData.load(TPL, 2L).getString("name"));
    }

    @Test
    void submitNeedsLockedSample() {
        TestData.reset(7L);
        TestData.save(TPL, "id", 1L, "number", "T1", "islocksample", false);
        TestData.save(TPL, "id", 2L, "number", "T2", "islocksample", true);
        OperationResult result = TestData.run("submit", TPL, null, 1L, 2L);
        // The run succeeds overall while template 1, without a locked sample, gets the one
        // message.
        assertTrue(result.isSuccess());
        assertEquals(Collections.singletonList("请保存报表区域及规则后再提交。"), TestData.messages(result));
    }

    @Test
    void disableIsRefusedWhilePendingTasksOrEnabledCycTasksUseTemplate() {
        TestData.reset(7L);
        for (long id = 1L; id <= 4L; id++) {
            TestData.save(TPL, "id", id, "number", "T" + id, "enable", "1");
        }
        // 模板 1 被未生效的填报任务引用，模板 2 被已启用的周期采集方案引用
        TestData.save("soehrr_filltask", "id", 11L, "rpttpl", 1L, "billstatus", "A");
        // Template 3 is referenced by task 13, but billstatus C does not block disabling it.
        TestData.save("soehrr_filltask", "id", 13L, "rpttpl", 3L, "billstatus", "C");
        TestData.save("soehrr_cyccollecttask", "id", 21L, "enable", "1",
                "taskfillobjs", Collections.singletonList(TestData.row("taskfillobjs", "rpttpl", 2L)));
        // Template 4's cyclic task is disabled, so it does not block.
        TestData.save("soehrr_cyccollecttask", "id", 24L, "enable", "0",
                "taskfillobjs", Collections.singletonList(TestData.row("taskfillobjs", "rpttpl", 4L)));

        OperationResult result = TestData.run("disable", TPL, null, 1L, 2L, 3L, 4L);

        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // One message each for templates 1 and 2.
        assertEquals(2, TestData.messages(result).size());
        // Refused templates keep enable 1, and templates 3 and 4 become 0.
        assertEquals("1", TestData.load(TPL, 1L).getString("enable"));
        assertEquals("1", TestData.load(TPL, 2L).getString("enable"));
        assertEquals("0", TestData.load(TPL, 3L).getString("enable"));
        assertEquals("0", TestData.load(TPL, 4L).getString("enable"));
    }
}
