/*
 * Runs audit on fill tasks 1 and 6 and checks each write: statuses, report person from approval
 * records, versioned content, linked report and gzxcdata status, sheet snapshots, the final
 * sum-report version and finishing the hatched collect task. Task 1 carries approval records, a
 * repulse record, an imported sum report and a hatchsolution. Task 6 has none of these, so it
 * shows what audit leaves alone.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sdk.sihc.soehrr.business.internal.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.internal.tools.GzipTools;
import kd.sihc.soehrr.TestData;

class FillTaskReportAuditOpTest {

    /**
     * Three sheets; the snapshot check expects one row for each sheet name, in this order.
     */
    private static final String CONTENT = GzipTools.compressJson(
            "{\"version\":\"16.2.0\",\"sheets\":{\"Sheet1\":{},\"Sheet2\":{},\"Sheet3\":{}}}");

    @Test
    void auditReportsTaskAndFinishesHatchedCollectTask() {
        TestData.reset(7L);
        // Employees 80 and 90 belong to users 8 and 9. Task 1's report person ends up as 90, the
        // employee of user 9 from record 203.
        TestData.save("hrpi_employee", "id", 80L, "user", 8L);
        TestData.save("hrpi_employee", "id", 90L, "user", 9L);
        // 审批记录按 id 排序：最后一组提交记录是 203
        TestData.save("wf_approvalrecord", "id", 203L, "businesskey", "1", "decisiontype", "submit",
                "items", List.of(TestData.row("items", "userid", 8L), TestData.row("items", "userid", 9L)));
        TestData.save("wf_approvalrecord", "id", 202L, "businesskey", "1", "decisiontype", "approve",
                "items", List.of(TestData.row("items", "userid", 8L)));
        TestData.save("wf_approvalrecord", "id", 201L, "businesskey", "1", "decisiontype", "submit",
                "items", List.of(TestData.row("items", "userid", 8L)));
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "D", "taskstatus", "A", "trepcontent_tag", CONTENT,
                "importsumreportid", 50L, "hatchsolution", 60L);
        TestData.save("soehrr_filltask", "id", 6L, "billstatus", "D", "reportperson", 5L, "trepcontent_tag", CONTENT);
        // A repulse record exists for task 1 only; its content gets taskversion 1, while task 6's
        // content stays unchanged.
        TestData.save("soehrr_repulserecord", "filltask", 1L);
        TestData.save("soehrr_report", "id", 2L, "filltask", 1L, "reportstatus", "A");
        TestData.save("soehrr_gzxcdata", "id", 3L, "filltask", 1L, "reportstatus", "A");
        // Both sum reports belong to collect task 61; audit makes 50, the one task 1 imported,
        // final and clears the flag on 51.
        TestData.save("soehrr_sumreport", "id", 50L, "collecttask", 61L, "isfinalversion", false);
        TestData.save("soehrr_sumreport", "id", 51L, "collecttask", 61L, "isfinalversion", true);
        // Collect task 60 is task 1's hatchsolution. Of its fill tasks, 4 is reported (C, content
        // x) and 5 is still at A.
        TestData.save("soehrr_collecttask", "id", 60L, "status", "B");
        TestData.save("soehrr_filltask", "id", 4L, "solution", 60L, "billstatus", "C", "reportcontent_tag", "x");
        TestData.save("soehrr_filltask", "id", 5L, "solution", 60L, "billstatus", "A");

        OperationResult result = TestData.run("audit", "soehrr_filltask", null, 1L, 6L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        DynamicObject task = TestData.load("soehrr_filltask", 1L);
        // Bill status becomes C and task status B.
        assertEquals(List.of("C", "B"), List.of(task.getString("billstatus"), task.getString("taskstatus")));
        assertEquals(90L, task.getLong("reportperson"));
        JSONObject spread = SpreadJsonHelper.getSpreadJsonByUncompress(task.getString("reportcontent_tag"));
        assertEquals(List.of("16.2.0", 1), List.of(spread.get("version"), spread.get("taskversion")));
        // The stored trepcontent_tag ends up equal to the versioned reportcontent_tag.
        assertEquals(task.getString("trepcontent_tag"), task.getString("reportcontent_tag"));
        // 无提交审批记录、无打回记录：上报人不变，内容不打版本号
        DynamicObject plain = TestData.load("soehrr_filltask", 6L);
        assertEquals(5L, plain.getLong("reportperson"));
        assertEquals(CONTENT, plain.getString("reportcontent_tag"));
        // Linked report and gzxcdata rows move from A to B.
        assertEquals("B", TestData.load("soehrr_report", 2L).getString("reportstatus"));
        assertEquals("B", TestData.load("soehrr_gzxcdata", 3L).getString("reportstatus"));
        assertEquals(List.of("Sheet1", "Sheet2", "Sheet3"), Arrays.stream(TestData.query("soehrr_rptsnapshot"))
                .filter(snapshot -> snapshot.getLong("filltask") == 1L).map(snapshot -> snapshot.getString("sheetname")).collect(Collectors.toList()));
        assertTrue(TestData.load("soehrr_sumreport", 50L).getBoolean("isfinalversion"));
        assertFalse(TestData.load("soehrr_sumreport", 51L).getBoolean("isfinalversion"));
        // 孵化的采集任务完成：只为其已上报的填报任务保存上报数据记录
        DynamicObject[] recs = TestData.query("soehrr_reportdatarec");
        // Each record is keyed collecttask:filltask:content, so only fill task 4 contributes, with
        // its content x.
        assertEquals(List.of("60:4:x"), Arrays.stream(recs).map(rec -> rec.getLong("collecttask") + ":"
                + rec.getLong("filltask") + ":" + rec.getString("reportcontent_tag")).collect(Collectors.toList()));
    }
}
