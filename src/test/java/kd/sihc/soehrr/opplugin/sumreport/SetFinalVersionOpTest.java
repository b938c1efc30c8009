/*
 * Runs the setfinalvarsion and gzwdatacheck operations on soehrr_sumreport against one collect
 * task (id 60) with two summary reports, then checks the refusal messages and the stored
 * final-version flag. Each test must call seed first, because seed resets the store and rebuilds
 * the rows. The collect task status is seed's parameter: the first test passes with "B" and the
 * second is refused with "A". OPTION passes the collect task id and the app id that the operation
 * uses for its right check.
 */
package kd.sihc.soehrr.opplugin.sumreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class SetFinalVersionOpTest {

    private static final OperateOption OPTION = TestData.option("collectTaskId", "60", "checkRightAppId", "soehrr");

    /**
     * Report 50 starts not final with sumstatus "0"; report 51 starts final with sumstatus "1", so
     * 51 can be used to trigger the already-final refusal.
     */
    private static void seed(String collectStatus) {
        TestData.reset(7L);
        TestData.save("soehrr_collecttask", "id", 60L, "status", collectStatus, "disunit", 100L);
        TestData.save("soehrr_sumreport", "id", 50L, "collecttask", 60L, "isfinalversion", false, "sumstatus", "0");
        TestData.save("soehrr_sumreport", "id", 51L, "collecttask", 60L, "isfinalversion", true, "sumstatus", "1");
    }

    @Test
    void setFinalVersionMovesFinalFlag() {
        seed("B");
        // Gives user 7, the id passed to reset, admin org 100, which is the task's disunit. The
        // second test has no such row and gets the no-rights message.
        TestData.save("perm_useradminorg", "user", 7L, "org", 100L, "allorg", false);
        OperationResult result = TestData.run("setfinalvarsion", "soehrr_sumreport", OPTION, 50L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // A successful run must move the flag: 50 becomes final and 51 loses it.
        assertTrue(TestData.load("soehrr_sumreport", 50L).getBoolean("isfinalversion"));
        assertFalse(TestData.load("soehrr_sumreport", 51L).getBoolean("isfinalversion"));
    }

    @Test
    void setFinalVersionAndDataCheckRefusals() {
        seed("A");
        // With two ids in one call, each row gets the one-row-only message ("only one row may be
        // operated on"). So the list holds that message twice and nothing else.
        assertEquals(List.of("仅支持一条数据操作", "仅支持一条数据操作"),
                TestData.messages(TestData.run("setfinalvarsion", "soehrr_sumreport", OPTION, 51L, 50L)));
        // For report 51 under task status "A", all four checks fail, in this order: no summary
        // right, task not in progress, report not in effect, already final.
        assertEquals(List.of("无“数据采集任务”的“汇总”权限，请联系管理员。", "仅“进行中”的采集任务支持设置最终版本。",
                        "仅“生效中”的汇总数据支持设置最终版本。", "已经是“最终版本”，请不要重复设置。"),
                TestData.messages(TestData.run("setfinalvarsion", "soehrr_sumreport", OPTION, 51L)));
        // The data check must give the same first three refusals but not the final-version one.
        assertEquals(List.of("无“数据采集任务”的“数据校验”权限，请联系管理员。", "仅“进行中”的采集任务支持数据校验。",
                        "仅“生效中”的汇总数据支持数据校验。"),
                TestData.messages(TestData.run("gzwdatacheck", "soehrr_sumreport", OPTION, 51L)));
        // After the refusals, the stored flag must be unchanged.
        assertTrue(TestData.load("soehrr_sumreport", 51L).getBoolean("isfinalversion"));
    }
}
