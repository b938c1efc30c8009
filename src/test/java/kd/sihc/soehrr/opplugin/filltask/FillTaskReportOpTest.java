/*
 * Checks that submit on a fill task takes effect only when the current user has an employee row.
 * Without one, the operation succeeds but leaves the submit time empty and the report at A. Once
 * an employee for user 7, the id given to reset, is saved, the report person becomes 70, the
 * submit time is set and the report moves to B.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class FillTaskReportOpTest {

    @Test
    void submitSavesOnlyWhenUserHasEmployee() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "A");
        TestData.save("soehrr_report", "id", 2L, "filltask", 1L, "reportstatus", "A");
        // Succeeds without writing anything.
        assertTrue(TestData.run("submit", "soehrr_filltask", null, 1L).isSuccess());
        assertNull(TestData.load("soehrr_filltask", 1L).getDate("submittime"));
        assertEquals("A", TestData.load("soehrr_report", 2L).getString("reportstatus"));

        TestData.save("hrpi_employee", "id", 70L, "user", 7L);
        OperationResult result = TestData.run("submit", "soehrr_filltask", null, 1L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        DynamicObject task = TestData.load("soehrr_filltask", 1L);
        assertEquals(70L, task.getLong("reportperson"));
        assertNotNull(task.getDate("submittime"));
        assertEquals("B", TestData.load("soehrr_report", 2L).getString("reportstatus"));
    }
}
