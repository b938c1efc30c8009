/*
 * Checks that wfabort on detail fill task 5 stops only the process instance whose businesskey is
 * "5", while task 6's instance stays running.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sihc.soehrr.TestData;

class FillDetailTaskWFAbortOpTest {

    @Test
    void wfAbortStopsRunningProcessesOfTheTasks() {
        TestData.reset(7L);
        TestData.save("soehrr_detailfilltask", "id", 5L, "billstatus", "D");
        TestData.save("soehrr_detailfilltask", "id", 6L, "billstatus", "D");
        TestData.save("wf_processinstance", "businesskey", "5", "state", "running");
        TestData.save("wf_processinstance", "businesskey", "6", "state", "running");
        assertTrue(TestData.run("wfabort", "soehrr_detailfilltask", null, 5L).isSuccess());
        // States are read in the order the instances were saved, so the first one is task 5's.
        assertEquals(List.of("stopped", "running"), Arrays.stream(TestData.query("wf_processinstance"))
                .map(process -> process.getString("state")).collect(Collectors.toList()));
    }
}
