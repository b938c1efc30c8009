/*
 * Tests the save, enable and delete operations of cyclic collect tasks. task saves a quick-fill
 * task with classify 30, message template 35 and period type 50, with one fill object for each
 * template id given. tpl saves an enabled, audited template whose classify is cyclic or not, with
 * a period type and two entry rows. Each test resets first and checks the messages and the stored
 * status.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import static kd.sihc.soehrr.TestData.load;
import static kd.sihc.soehrr.TestData.messages;
import static kd.sihc.soehrr.TestData.option;
import static kd.sihc.soehrr.TestData.query;
import static kd.sihc.soehrr.TestData.row;
import static kd.sihc.soehrr.TestData.run;
import static kd.sihc.soehrr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class CycCollectTaskOpTest {

    private static final String CYC = "soehrr_cyccollecttask";

    @BeforeEach
    void setUp() {
        TestData.reset(7L);
    }

    private static void task(long id, String status, long disunit, long... tplIds) {
        List<Object> objs = new ArrayList<>();
        for (long tplId : tplIds) {
            objs.add(row("taskfillobjs", "rpttpl", row("soehrr_rpttpl", "id", tplId, "name", "Tpl" + tplId)));
        }
        save(CYC, "id", id, "status", status, "disunit", disunit, "reportclassify", 30L, "msgtemplate", 35L,
                "cycperiodtype", 50L, "isfastautofill", true, "taskfillobjs", objs);
    }

    /**
     * Entry ids are id + 100 (not a new version) and id + 200 (new version), for example 141 and
     * 241 for template 41.
     */
    private static void tpl(long id, boolean cyclic, long periodType) {
        save("soehrr_rpttpl", "id", id, "enable", "1", "status", "C", "periodtype", periodType,
                "reportclassify", row("soehrr_reportclassify", "id", 30L, "iscycrpt", cyclic),
                "entryentity", List.of(row("entryentity", "id", id + 100, "isnewversion", false),
                        row("entryentity", "id", id + 200, "isnewversion", true)));
    }

    /**
     * Task 1 has unknown dis unit 999 and template 41, which has no stored row, yet it saves, so
     * the enable checks do not run on save. Task 2, at status C, is refused with one message.
     */
    @Test
    void saveRefusesTaskInEffectAndSkipsEnableChecks() {
        task(1L, "A", 999L, 41L);
        task(2L, "C", 100L);
        assertTrue(run("save", CYC, null, 1L).isSuccess());
        OperationResult refused = run("save", CYC, null, 2L);
        assertFalse(refused.isSuccess());
        assertEquals(1, messages(refused).size());
    }

    @Test
    void enableStoresEnabledTaskWhenEveryCheckPasses() {
        // User 7 has allorg, so any dis unit passes the permission check.
        save("perm_useradminorg", "user", 7L, "allorg", true);
        save("soehrr_reportclassify", "id", 30L, "enable", "1", "status", "C");
        save("soebs_msgtemplate", "id", 35L, "enable", "1", "status", "C");
        save("soehrr_fillunitplan", "disunit", 100L, "enable", "1", "reportclassify", List.of(row("reportclassify", "fbasedataid", 30L)));
        // Both templates are cyclic with period type 50, equal to the task's cycperiodtype.
        tpl(40L, true, 50L);
        tpl(41L, true, 50L);
        // The rapid-access row points at 241, the new-version entry of template 41.
        save("soehrr_rapidaccess", "reportconfid", 41L, "repentryid", 241L);
        task(1L, "A", 100L, 40L, 41L);
        // The cycCollectTaskId option names the task to enable; on success enable becomes "1" and
        // status C.
        OperationResult result = run("donothing_enable", CYC, option("cycCollectTaskId", "1"), 1L);
        assertTrue(result.isSuccess(), messages(result).toString());
        assertEquals("1", load(CYC, 1L).getString("enable"));
        assertEquals("C", load(CYC, 1L).getString("status"));
    }

    @Test
    void enableGivesEachFailedCheckOnFirstRow() {
        // User 7 has only org 100 while the task's dis unit is 101.
        save("perm_useradminorg", "user", 7L, "org", 100L);
        save("soehrr_reportclassify", "id", 30L, "enable", "1", "status", "A");
        save("soebs_msgtemplate", "id", 35L, "enable", "0", "status", "C");
        save("soehrr_fillunitplan", "disunit", 100L, "enable", "1", "reportclassify", List.of(row("reportclassify", "fbasedataid", 30L)));
        // Template 41 is not cyclic, template 42 has period type 51 against the task's 50, and
        // template 40 is never saved.
        tpl(41L, false, 50L);
        tpl(42L, true, 51L);
        // The rule points at 141, the entry not marked as a new version.
        save("soehrr_rapidaccess", "reportconfid", 41L, "repentryid", 141L);
        task(1L, "A", 101L, 40L, 41L, 42L);
        OperationResult result = run("donothing_enable", CYC, option("cycCollectTaskId", "1"), 1L);
        assertFalse(result.isSuccess());
        // 发布单位无权限、分类未审核、消息模板禁用、模板失效、模板周期变化、无填报单位方案、无快速填报规则
        assertEquals(7, messages(result).size(), messages(result).toString());
        // The fourth message names Tpl40, and the fifth names both Tpl41 and Tpl42.
        assertTrue(messages(result).get(3).contains("Tpl40") && messages(result).get(4).contains("Tpl41")
                && messages(result).get(4).contains("Tpl42"));
        assertEquals("A", load(CYC, 1L).getString("status"));

        // Two tasks with no supporting rows yield two messages in all, and task 2 stays at A.
        TestData.reset(8L);
        task(1L, "A", 101L);
        task(2L, "A", 101L);
        OperationResult several = run("enablesave", CYC, null, 1L, 2L);
        assertFalse(several.isSuccess());
        assertEquals(2, messages(several).size());
        assertEquals("A", load(CYC, 2L).getString("status"));
    }

    /**
     * Task 1 is referenced only by an auto-collect record and a collect task, and it deletes. Task
     * 2 is referenced by a sum report, and it is refused, so one cyclic task remains.
     */
    @Test
    void deleteIgnoresOnlyAutoCollectRecordsAndCollectTasks() {
        task(1L, "A", 100L);
        task(2L, "A", 100L);
        save("soehrr_autocollrecord", "cyctask", row(CYC, "id", 1L));
        save("soehrr_collecttask", "cyctask", row(CYC, "id", 1L));
        save("soehrr_sumreport", "cyctask", row(CYC, "id", 2L));
        assertTrue(run("delete", CYC, null, 1L).isSuccess());
        assertFalse(run("delete", CYC, null, 2L).isSuccess());
        assertEquals(1, query(CYC).length);
    }
}
