/*
 * Checks delete on soehrr_gzdetail. Deleting through the _layout form removes the base rows and
 * sets ismodifyafterfill on their fill task. Three task states each refuse the delete with a
 * different message, and a row with no filltask is deleted without checks.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class GzReportDeleteOpTest {

    private static final String DETAIL = "soehrr_gzdetail";

    @Test
    void deleteThroughLayoutRemovesBaseRowsAndMarksFillTask() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 5L, "billstatus", "G");
        TestData.save(DETAIL, "id", 1L, "filltask", 5L);
        TestData.save(DETAIL, "id", 2L, "filltask", 5L);
        TestData.save(DETAIL, "id", 3L, "filltask", 5L);
        // 布局表单上的行：删除落到基础实体 soehrr_gzdetail
        DynamicObject[] rows = {TestData.row(DETAIL + "_layout", "id", 1L, "filltask", 5L),
            TestData.row(DETAIL + "_layout", "id", 2L, "filltask", 5L)};

        // The rows are built in memory on the layout entity and passed directly rather than loaded
        // by id.
        OperationResult result = OperationServiceHelper.executeOperate("delete", DETAIL + "_layout", rows, null);

        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // Rows 1 and 2 are gone and only row 3 is left.
        assertEquals(3L, TestData.query(DETAIL)[0].getLong("id"));
        assertEquals(1, TestData.query(DETAIL).length);
        assertTrue(TestData.load("soehrr_filltask", 5L).getBoolean("ismodifyafterfill"));
    }

    @Test
    void fillTaskStateRefusesDeleteAndRowsWithoutTaskPass() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 5L, "billstatus", "C");
        // Task 6's hatchsolution 9 is what triggers the already-distributed message, although its
        // billstatus is A.
        TestData.save("soehrr_filltask", "id", 6L, "billstatus", "A", "hatchsolution", 9L);
        // Task 7 is refused by fastfillstatus A.
        TestData.save("soehrr_filltask", "id", 7L, "billstatus", "F", "fastfillstatus", "A");
        for (long id = 5L; id <= 7L; id++) {
            TestData.save(DETAIL, "id", id, "filltask", id);
        }
        // Row 8 has no filltask, so no task state applies to it.
        TestData.save(DETAIL, "id", 8L);
        String[] expected = {"当前数据填报任务状态已发生变化，不可操作。", "抱歉，当前填报单位已进行下发，不允许维护明细数据。",
            "明细数据生成中，请稍后操作。"};
        for (long id = 5L; id <= 7L; id++) {
            OperationResult refused = TestData.run("delete", DETAIL, null, id);
            assertFalse(refused.isSuccess());
            // id - 5 maps tasks 5, 6 and 7 to expected messages 0, 1 and 2.
            assertEquals(Collections.singletonList(expected[(int) id - 5]), TestData.messages(refused));
        }
        // All four rows survive the three refusals.
        assertEquals(4, TestData.query(DETAIL).length);

        assertTrue(TestData.run("delete", DETAIL, null, 8L).isSuccess());
        assertEquals(3, TestData.query(DETAIL).length);
    }
}
