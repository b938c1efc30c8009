/*
 * Repulse on fill task 1, report type 2, strips the comments from each sheet and stores the result
 * in trepcontent_tag. It also clears the submit time, returns the report to A and the gzxcdata row
 * to C. Sum reports whose entries include task 1 get sumstatus "1".
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sdk.sihc.soehrr.business.internal.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.internal.tools.GzipTools;
import kd.sihc.soehrr.TestData;

class FillTaskRepulseOpTest {

    /**
     * One sheet S1 with a value and a comments array, so the check can see the value kept and the
     * comments removed.
     */
    private static final String CONTENT = GzipTools.compressJson("{\"sheets\":{\"S1\":{\"v\":1,\"comments\":[{\"t\":\"c\"}]}}}");

    @Test
    void repulseStripsMarksAndInvalidatesSummaries() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 1L, "reporttype", "2", "reportcontent_tag", CONTENT, "submittime", new Date());
        TestData.save("soehrr_filltask", "id", 4L, "reporttype", "1", "reportcontent_tag", CONTENT, "trepcontent_tag", "t");
        TestData.save("soehrr_report", "id", 2L, "filltask", 1L, "reportstatus", "B");
        TestData.save("soehrr_gzxcdata", "id", 3L, "filltask", 1L, "reportstatus", "B");
        // Sum report 50 lists fill tasks 9 and 1 and so includes the repulsed task; 51 lists only
        // 9 and stays "0".
        TestData.save("soehrr_sumreport", "id", 50L, "sumstatus", "0",
                "entryentity", List.of(TestData.row("entryentity", "filltask", 9L), TestData.row("entryentity", "filltask", 1L)));
        TestData.save("soehrr_sumreport", "id", 51L, "sumstatus", "0",
                "entryentity", List.of(TestData.row("entryentity", "filltask", 9L)));

        OperationResult result = TestData.run("repulse", "soehrr_filltask", null, 1L, 4L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        DynamicObject task = TestData.load("soehrr_filltask", 1L);
        // The stripped content is read from trepcontent_tag, not from reportcontent_tag.
        JSONObject sheet = SpreadJsonHelper.getSpreadJsonByUncompress(task.getString("trepcontent_tag"))
                .getJSONObject("sheets").getJSONObject("S1");
        assertEquals(1, sheet.getIntValue("v"));
        assertFalse(sheet.containsKey("comments"));
        assertNull(task.getDate("submittime"));
        assertEquals("A", TestData.load("soehrr_report", 2L).getString("reportstatus"));
        assertEquals("C", TestData.load("soehrr_gzxcdata", 3L).getString("reportstatus"));
        assertEquals("1", TestData.load("soehrr_sumreport", 50L).getString("sumstatus"));
        assertEquals("0", TestData.load("soehrr_sumreport", 51L).getString("sumstatus"));
        // 报表类型 1 不处理批注
        assertEquals("t", TestData.load("soehrr_filltask", 4L).getString("trepcontent_tag"));
    }
}
