/*
 * Checks that saving or submitting a data strategy resets issyspreset on report plans. The plan
 * named by the strategy's report is set preset, and other plans with the same reporttype and
 * reportid are cleared.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class DataStrategyOpTest {

    private static final String PLAN = "soebs_reportplan";

    /**
     * Lists plans in storage order as id=flag, for example "21=false".
     */
    private static String presets() {
        return Arrays.stream(TestData.query(PLAN)).map(p -> p.getString("id") + "=" + p.getBoolean("issyspreset"))
                .collect(Collectors.joining(","));
    }

    @Test
    void onlyThePlanNamedByReportStaysPreset() {
        TestData.reset(7L);
        TestData.save(PLAN, "id", 21L, "reporttype", "rapidaccess", "reportid", 1L, "issyspreset", true);
        TestData.save(PLAN, "id", 22L, "reporttype", "rapidaccess", "reportid", 1L, "issyspreset", false);
        TestData.save(PLAN, "id", 23L, "reporttype", "rapidaccess", "reportid", 2L, "issyspreset", true);
        // The report field holds an in-memory reference to plan 22.
        TestData.save("soehrr_datastrategy", "id", 1L, "report", TestData.row(PLAN, "id", 22L));

        OperationResult result = TestData.run("save", "soehrr_datastrategy", null, 1L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // Plans 21 and 22 share reportid 1, so only 22 stays preset. Plan 23 has reportid 2 and is
        // untouched.
        assertEquals("21=false,22=true,23=true", presets());

        // 没有 report 时该记录的方案全部不预置
        TestData.save("soehrr_datastrategy", "id", 2L);
        assertTrue(TestData.run("submit", "soehrr_datastrategy", null, 2L).isSuccess());
        // Submitting strategy 2, which has no report, clears plan 23 while plan 22 stays preset.
        assertEquals("21=false,22=true,23=false", presets());
    }
}
