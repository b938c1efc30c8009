/*
 * Calls sumsave directly with unsaved summary rows, then checks the refusal texts and how many
 * reports end up stored. sum builds one report for a collect task and adds one entryentity row per
 * fill task. Collect task 60 ("B") allows a summary and 61 ("A") does not. Fill tasks in "C" are
 * expected to be reported as sent back, and a task in "A" is not.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class SumReportsSaveValidatorTest {

    /**
     * Builds a bos_org row whose name appears in the refusal text.
     */
    private static DynamicObject unit(long id, String name) {
        return TestData.row("bos_org", "id", id, "name", name);
    }

    private static DynamicObject sum(long collectTaskId, long... fillTaskIds) {
        DynamicObject sum = TestData.row("soehrr_sumreport", "collecttask", collectTaskId);
        for (long fillTaskId : fillTaskIds) {
            sum.getDynamicObjectCollection("entryentity").addNew().set("filltask", fillTaskId);
        }
        return sum;
    }

    private static OperationResult sumSave(DynamicObject... sums) {
        return OperationServiceHelper.executeOperate("sumsave", "soehrr_sumreport", sums, null);
    }

    @Test
    void sumSaveRefusesStoppedCollectTaskAndRepulsedFillTasks() {
        TestData.reset(7L);
        TestData.save("soehrr_collecttask", "id", 60L, "status", "B");
        TestData.save("soehrr_collecttask", "id", 61L, "status", "A");
        // The message names tasks by unit. Task 1 shows as exeunit name plus "填报任务". Task 2, with
        // isinsteadtask true, shows insteadunit 丙 first and exeunit 乙 in brackets.
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "C", "exeunit", unit(100L, "甲"));
        TestData.save("soehrr_filltask", "id", 2L, "billstatus", "C", "exeunit", unit(101L, "乙"),
                "isinsteadtask", true, "insteadunit", unit(102L, "丙"));
        TestData.save("soehrr_filltask", "id", 3L, "billstatus", "A", "exeunit", unit(103L, "丁"));
        // A report under task 61 fails only the collect task check, because fill task 3 in "A"
        // raises nothing.
        assertEquals(List.of("仅“进行中”的采集任务允许汇总。"), TestData.messages(sumSave(sum(61L, 3L))));
        // Tasks 1 and 2 are listed together in one message, in entry order, and task 3 is left
        // out.
        assertEquals(List.of("填报任务“甲填报任务”、“丙填报任务（乙代填）”已被打回，不允许“汇总”。"),
                TestData.messages(sumSave(sum(60L, 1L, 2L, 3L))));
        // 前一条不通过时，后一条仍校验
        assertEquals(2, TestData.messages(sumSave(sum(61L, 3L), sum(60L, 1L))).size());
        // None of the refused runs may store a report.
        assertEquals(0, TestData.query("soehrr_sumreport").length);
        assertEquals(List.of(), TestData.messages(sumSave(sum(60L, 3L))));
        // The one clean run stores exactly one.
        assertEquals(1, TestData.query("soehrr_sumreport").length);
    }
}
