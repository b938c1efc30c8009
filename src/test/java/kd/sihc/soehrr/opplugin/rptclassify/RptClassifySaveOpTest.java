/*
 * Checks that saving a report classify with the pengdingIds option deletes the listed rapid-access
 * configs. It also deletes reverse checks sharing their reportconfid and repentryid, and resets
 * the referenced templates to status A with a modifytime. Without the option nothing is removed.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class RptClassifySaveOpTest {

    private static final String TPL = "soehrr_rpttpl";

    private static final String RAPID = "soehrr_rapidaccess";

    private static final String RC = "soehrr_reversecheck";

    private static String ids(String entity) {
        return Arrays.stream(TestData.query(entity)).map(r -> r.getString("id")).collect(Collectors.joining(","));
    }

    @Test
    void pendingRapidAccessConfigsAreRemovedAndTheirTemplatesReset() {
        TestData.reset(7L);
        TestData.save("soehrr_reportclassify", "id", 1L, "number", "CLS");
        // The array has size 4 so that tpls[i] holds template id i; index 0 stays empty.
        DynamicObject[] tpls = new DynamicObject[4];
        for (int i = 1; i <= 3; i++) {
            tpls[i] = TestData.save(TPL, "id", (long) i, "status", "C");
        }
        // Rapid-access configs hold the template object, while the reverse checks below hold the
        // template id.
        TestData.save(RAPID, "id", 10L, "reportconfid", tpls[1], "repentryid", 101L);
        TestData.save(RAPID, "id", 20L, "reportconfid", tpls[2], "repentryid", 201L);
        TestData.save(RAPID, "id", 30L, "reportconfid", tpls[3], "repentryid", 301L);
        TestData.save(RC, "id", 40L, "reportconfid", 1L, "repentryid", 101L);
        // Reverse check 41 shares template 1 but has repentryid 999, matching no config.
        TestData.save(RC, "id", 41L, "reportconfid", 1L, "repentryid", 999L);
        TestData.save(RC, "id", 42L, "reportconfid", 2L, "repentryid", 201L);
        // Reverse check 43 matches config 30, which is not in the pending list.
        TestData.save(RC, "id", 43L, "reportconfid", 3L, "repentryid", 301L);

        OperationResult without = TestData.run("save", "soehrr_reportclassify", null, 1L);
        assertTrue(without.isSuccess(), TestData.messages(without).toString());
        // With no option, all three configs remain and template 1 keeps status C.
        assertEquals("10,20,30", ids(RAPID));
        assertEquals("C", TestData.load(TPL, 1L).getString("status"));

        // The option key is spelled pengdingIds, with ids joined by commas.
        OperationResult result = TestData.run("save", "soehrr_reportclassify",
                TestData.option("pengdingIds", "10,20"), 1L);

        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        assertEquals("30", ids(RAPID));
        // 40 (1/101) and 42 (2/201) matched deleted configs 10 and 20 and are removed.
        assertEquals("41,43", ids(RC));
        for (long id = 1L; id <= 2L; id++) {
            assertEquals("A", TestData.load(TPL, id).getString("status"));
            assertNotNull(TestData.load(TPL, id).getDate("modifytime"));
        }
        // Template 3 is referenced only by the kept config 30, so it keeps C and no modifytime.
        assertEquals("C", TestData.load(TPL, 3L).getString("status"));
        assertNull(TestData.load(TPL, 3L).getDate("modifytime"));
    }
}
