/*
 * Runs unsubmit on three fill tasks at once. Task 1 (B, task status A, stopped process) returns to
 * A with its submit time cleared, and its gzxcdata row becomes A. Task 2 (C, task status C, no
 * process) becomes F, and its gzxcdata row becomes C. Task 3 has a running process and yields the
 * batch's single message, staying at D.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.sihc.soehrr.TestData;

class FillTaskUnSubmitOpTest {

    @Test
    void unsubmitDerivesBillStatusAndRefusesTaskInApproval() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "B", "taskstatus", "A", "submittime", new Date());
        TestData.save("soehrr_filltask", "id", 2L, "billstatus", "C", "taskstatus", "C", "submittime", new Date());
        TestData.save("soehrr_filltask", "id", 3L, "billstatus", "D", "taskstatus", "A");
        // Process instances are keyed by the fill task id as a string; here only the running
        // instance of task 3 blocks unsubmit, while the stopped one of task 1 does not.
        TestData.save("wf_processinstance", "businesskey", "3", "state", "running");
        TestData.save("wf_processinstance", "businesskey", "1", "state", "stopped");
        TestData.save("soehrr_gzxcdata", "id", 4L, "filltask", 1L);
        TestData.save("soehrr_gzxcdata", "id", 5L, "filltask", 2L);
        assertEquals(List.of("填报任务正在审批流程中，不允许撤回。"),
                TestData.messages(TestData.run("unsubmit", "soehrr_filltask", null, 1L, 2L, 3L)));
        assertEquals("A", TestData.load("soehrr_filltask", 1L).getString("billstatus"));
        assertNull(TestData.load("soehrr_filltask", 1L).getDate("submittime"));
        assertEquals("F", TestData.load("soehrr_filltask", 2L).getString("billstatus"));
        assertEquals("D", TestData.load("soehrr_filltask", 3L).getString("billstatus"));
        assertEquals("A", TestData.load("soehrr_gzxcdata", 4L).getString("reportstatus"));
        assertEquals("C", TestData.load("soehrr_gzxcdata", 5L).getString("reportstatus"));
    }
}
