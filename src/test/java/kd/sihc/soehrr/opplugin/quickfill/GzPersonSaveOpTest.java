/*
 * Checks the save operation on soehrr_gzperson rows against the fill task named by the filltaskid
 * option. A save that passes fills birthstr and belongdatetime. The task's billstatus and
 * fastfillstatus can refuse every row, each with its own message. A task with isinsteadtask set is
 * not held back by fastfillstatus A.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class GzPersonSaveOpTest {

    private static final String PERSON = "soehrr_gzperson";

    private static final String STATUS_MSG = "当前数据填报任务状态已发生变化，不可操作。";

    private static final String FAST_FILL_MSG = "明细数据生成中，请稍后操作。";

    @Test
    void savedPersonGetsComputedValues() {
        TestData.reset(7L);
        // Task 5 is in a state the save accepts, with billstatus A and fastfillstatus C.
        TestData.save("soehrr_filltask", "id", 5L, "billstatus", "A", "fastfillstatus", "C");
        // Calendar month index 2 is March, so belongdate is 2024-03-31.
        TestData.save(PERSON, "id", 1L, "certificatetype", "1", "certificate", "11010519900507123X",
                "belongdate", new GregorianCalendar(2024, 2, 31).getTime());
        // 非身份证不取出生年月
        TestData.save(PERSON, "id", 2L, "certificatetype", "2", "certificate", "11010519900507123X");

        // The task id is passed as a string option, and each row in the run is checked against
        // that one task.
        OperationResult result = TestData.run("save", PERSON, TestData.option("filltaskid", "5"), 1L, 2L);

        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // birthstr is expected only for certificatetype 1. Row 2 has the same certificate but type
        // 2 and stays null.
        assertEquals("1990-05", TestData.load(PERSON, 1L).getString("birthstr"));
        // belongdatetime is the date written as yyyy-MM-dd HH:mm:ss at midnight.
        assertEquals("2024-03-31 00:00:00", TestData.load(PERSON, 1L).getString("belongdatetime"));
        assertNull(TestData.load(PERSON, 2L).getString("birthstr"));
    }

    @Test
    void fillTaskStateRefusesEveryRow() {
        TestData.reset(7L);
        TestData.save(PERSON, "id", 1L, "name", "甲");
        TestData.save(PERSON, "id", 2L, "name", "乙");
        TestData.save("soehrr_filltask", "id", 5L, "billstatus", "C");
        TestData.save("soehrr_filltask", "id", 6L, "billstatus", "G", "fastfillstatus", "B");
        TestData.save("soehrr_filltask", "id", 7L, "billstatus", "F", "fastfillstatus", "A", "isinsteadtask", true);

        OperationResult status = TestData.run("save", PERSON, TestData.option("filltaskid", "5"), 1L, 2L);
        assertFalse(status.isSuccess());
        // Both rows are refused, one message each, because task 5 has billstatus C.
        assertEquals(Arrays.asList(STATUS_MSG, STATUS_MSG), TestData.messages(status));

        OperationResult fastFill = TestData.run("save", PERSON, TestData.option("filltaskid", "6"), 1L);
        // Task 6, with billstatus G and fastfillstatus B, gives the generating-in-progress message
        // instead.
        assertEquals(Collections.singletonList(FAST_FILL_MSG), TestData.messages(fastFill));

        // 代填任务不受快速填报状态限制
        assertTrue(TestData.run("save", PERSON, TestData.option("filltaskid", "7"), 1L).isSuccess());
    }
}
