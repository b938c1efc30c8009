/*
 * Checks batch generation of report fields for the objid of the selected field row. One field is
 * expected per metadata field not yet present, sort runs from 1 in steps of 10, and purpose is
 * copied. A second run must add nothing, and an empty objid must fail without writing.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class BatchGenRptFieldOpTest {

    private static final String FIELD = "soehrr_reportfield";

    /**
     * Only fields with id 1000 or more count as generated, because the seeded rows use ids 1 and
     * 2.
     */
    private static String generated() {
        return Arrays.stream(TestData.query(FIELD)).filter(f -> f.getLong("id") >= 1000)
                .map(f -> f.getString("number") + "/" + f.getString("name") + "/" + f.getString("objid") + "/"
                        + f.getString("sort") + "/" + f.getString("purpose"))
                .collect(Collectors.joining(","));
    }

    @Test
    void generatesOneFieldPerNewMetadataFieldOnce() {
        TestData.reset(7L);
        TestData.save(FIELD, "id", 1L, "objid", "soehrr_gzperson", "purpose", "P");
        // An existing field numbered certificate is why the expected list has no certificate
        // entry.
        TestData.save(FIELD, "id", 2L, "objid", "soehrr_gzperson", "number", "certificate");
        // Sort values go 1, 11, 21, 31, 41. Purpose P comes from row 1, the row the operation runs
        // on.
        String expected = "name/姓名/soehrr_gzperson/1/P,certificatetype/证件类型/soehrr_gzperson/11/P,"
                + "birthstr/出生年月/soehrr_gzperson/21/P,belongdate/所属日期/soehrr_gzperson/31/P,"
                + "belongdatetime/所属时间/soehrr_gzperson/41/P";

        OperationResult result = TestData.run("batchgen", FIELD, null, 1L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        assertEquals(expected, generated());

        // Running again yields the same string, so fields already generated are not duplicated.
        assertTrue(TestData.run("batchgen", FIELD, null, 1L).isSuccess());
        assertEquals(expected, generated());
    }

    @Test
    void emptyObjidFails() {
        TestData.reset(7L);
        TestData.save(FIELD, "id", 1L, "objid", "");
        OperationResult result = TestData.run("batchgen", FIELD, null, 1L);
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("请先填写字段“对象标识”后重试。"), TestData.messages(result));
        // Only the seeded row remains after the refused run.
        assertEquals(1, TestData.query(FIELD).length);
    }
}
