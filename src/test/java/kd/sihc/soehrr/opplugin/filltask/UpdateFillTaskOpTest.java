/*
 * Checks the regenerate operation on fill tasks. Three stored tasks are run with two solutions
 * passed in as an option. The test expects insteadunit copies only where a task's solution disunit
 * and reportclassify match an enabled fill-unit plan and the task's exeunit matches a plan entry.
 * It also expects quick fill to start only for tasks of the solution flagged isfastautofill.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class UpdateFillTaskOpTest {

    @Test
    void regenerateAddsInsteadCopiesAndStartsQuickFill() {
        TestData.reset(7L);
        // A code rule for soehrr_filltask with prefix TB, length 3 and currentno 0, which is why
        // the two copies are expected to be numbered TB001 and TB002.
        TestData.save("bos_coderule", "bizobject", "soehrr_filltask", "prefix", "TB", "length", 3L, "currentno", 0L);
        // The plan has disunit 100 and classify 200, matching solution 10. Its one entry is for
        // unit 300, task 1's exeunit, and has two insteadunit rows, 400 and 401, so exactly two
        // copies are expected.
        TestData.save("soehrr_fillunitplan", "disunit", 100L, "enable", "1",
                "reportclassify", List.of(TestData.row("reportclassify", "fbasedataid", 200L)),
                "entryentity", List.of(TestData.row("entryentity", "unit", 300L, "orgalias", "甲",
                        "insteadunit", List.of(TestData.row("insteadunit", "fbasedataid", 400L),
                                TestData.row("insteadunit", "fbasedataid", 401L)))));
        TestData.save("soehrr_filltask", "id", 1L, "solution", 10L, "exeunit", 300L, "billno", "T1");
        // Task 2 shares solution 10, but its exeunit 301 has no plan entry.
        TestData.save("soehrr_filltask", "id", 2L, "solution", 10L, "exeunit", 301L, "billno", "T2");
        // Task 3 uses solution 11, whose disunit 101 has no plan and whose isfastautofill is
        // false.
        TestData.save("soehrr_filltask", "id", 3L, "solution", 11L, "exeunit", 300L, "billno", "T3");
        DynamicObject[] solutions = {
                TestData.row("soehrr_collecttask", "id", 10L, "disunit", 100L, "reportclassify", 200L, "isfastautofill", true),
                TestData.row("soehrr_collecttask", "id", 11L, "disunit", 101L, "reportclassify", 200L, "isfastautofill", false)};

        // Solutions are not read from storage. They are handed to the operation as a Base64
        // serialization in the variable_solutions option.
        OperationResult result = TestData.run("regenerate", "soehrr_filltask",
                TestData.option("variable_solutions", SerializationUtils.serializeToBase64(solutions)), 1L, 2L, 3L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // Copies are told apart from the three originals only by the isinsteadtask flag.
        List<DynamicObject> copies = Arrays.stream(TestData.query("soehrr_filltask"))
                .filter(task -> task.getBoolean("isinsteadtask")).collect(Collectors.toList());
        // Numbers are taken in insteadunit order: 400 gets TB001 and 401 gets TB002.
        assertEquals(List.of("TB001:400", "TB002:401"), copies.stream()
                .map(task -> task.getString("billno") + ":" + task.getLong("insteadunit")).collect(Collectors.toList()));
        for (DynamicObject copy : copies) {
            assertEquals(Arrays.asList(10L, "甲", "A"),
                    Arrays.asList(copy.getLong("solution"), copy.getString("orgalias"), copy.getString("fastfillstatus")));
        }
        // The source task keeps billno T1 but takes orgalias from the plan entry, fastfillstatus A
        // and the isfastautofill flag of solution 10.
        DynamicObject task1 = TestData.load("soehrr_filltask", 1L);
        assertEquals(Arrays.asList("T1", "甲", "A", true), Arrays.asList(task1.getString("billno"),
                task1.getString("orgalias"), task1.getString("fastfillstatus"), task1.getBoolean("isfastautofill")));
        assertNull(TestData.load("soehrr_filltask", 2L).getString("orgalias"));
        // 非快速填报方案，且下发单位无填报计划：无副本，不启动快速填报
        DynamicObject task3 = TestData.load("soehrr_filltask", 3L);
        assertFalse(task3.getBoolean("isfastautofill"));
        assertNull(task3.getString("fastfillstatus"));
        // Three originals plus two copies gives 5.
        assertEquals(5, TestData.query("soehrr_filltask").length);
    }
}
