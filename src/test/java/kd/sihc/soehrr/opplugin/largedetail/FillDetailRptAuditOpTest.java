/*
 * Checks the audit operation on a detail fill task. The task gets new billstatus and taskstatus,
 * and its reportperson is resolved through the submitting approver. Entries of contenttype 1 are
 * dropped and the remaining file rows are copied onto the linked report. The test also expects a
 * snapshot row per sheet of the compressed content, and the linked gzxcdata status to be moved to
 * B.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sdk.sihc.soehrr.common.internal.tools.GzipTools;
import kd.sihc.soehrr.TestData;

class FillDetailRptAuditOpTest {

    /**
     * Keeps entry order, so the url assertions also check that order is preserved.
     */
    private static List<String> urls(DynamicObject row) {
        return row.getDynamicObjectCollection("entryentity").stream().map(e -> e.getString("url")).collect(Collectors.toList());
    }

    @Test
    void auditDropsContentRowsAndCopiesFilesToReport() {
        TestData.reset(7L);
        TestData.save("hrpi_employee", "id", 90L, "user", 9L);
        // The approval record's businesskey is the task id as a string. Its submit item names user
        // 9, and employee 90 is tied to that user, so reportperson is expected to be 90.
        TestData.save("wf_approvalrecord", "businesskey", "5", "decisiontype", "submit",
                "items", List.of(TestData.row("items", "userid", 9L)));
        // trepcontent_tag holds gzip-compressed JSON with one sheet key, S1. Of the three entries,
        // only the two of contenttype 2 (b and c) are expected to survive.
        TestData.save("soehrr_detailfilltask", "id", 5L, "billstatus", "D", "taskstatus", "A",
                "trepcontent_tag", GzipTools.compressJson("{\"sheets\":{\"S1\":{}}}"),
                "entryentity", List.of(TestData.row("entryentity", "contenttype", "1", "url", "a"),
                        TestData.row("entryentity", "contenttype", "2", "url", "b"),
                        TestData.row("entryentity", "contenttype", "2", "url", "c")));
        // Report 2 belongs to task 5, so its old row is expected to be replaced by the task's
        // remaining urls, b and c.
        TestData.save("soehrr_report", "id", 2L, "filltask", 5L, "reportstatus", "A",
                "entryentity", List.of(TestData.row("entryentity", "url", "old")));
        // Report 3 belongs to task 6 and must keep its own url x.
        TestData.save("soehrr_report", "id", 3L, "filltask", 6L, "entryentity", List.of(TestData.row("entryentity", "url", "x")));
        TestData.save("soehrr_gzxcdata", "id", 4L, "filltask", 5L, "reportstatus", "A");

        OperationResult result = TestData.run("audit", "soehrr_detailfilltask", null, 5L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        DynamicObject task = TestData.load("soehrr_detailfilltask", 5L);
        assertEquals(List.of("C", "B"), List.of(task.getString("billstatus"), task.getString("taskstatus")));
        assertEquals(Long.valueOf(90L), task.get("reportperson"));
        assertEquals(List.of("b", "c"), urls(task));
        DynamicObject report = TestData.load("soehrr_report", 2L);
        assertEquals(List.of("b", "c"), urls(report));
        assertEquals("B", report.getString("reportstatus"));
        assertEquals(List.of("x"), urls(TestData.load("soehrr_report", 3L)));
        // The snapshot's sheetname comes from the key under sheets in the compressed JSON.
        assertEquals("S1", TestData.query("soehrr_rptsnapshot")[0].getString("sheetname"));
        assertEquals("B", TestData.load("soehrr_gzxcdata", 4L).getString("reportstatus"));
    }
}
