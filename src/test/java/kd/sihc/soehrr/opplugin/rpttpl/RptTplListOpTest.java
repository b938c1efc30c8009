/*
 * Checks two template operations. Audit launched from the list rebuilds the edit entry from the
 * newest-version entry. Delete removes the rapid-access and reverse-check rows that reference the
 * deleted template.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class RptTplListOpTest {

    private static final String TPL = "soehrr_rpttpl";

    /**
     * Builds one template entry with its id, version flag, edit flag and JSON content.
     */
    private static DynamicObject entry(long id, boolean isNew, boolean isEdit, String json) {
        return TestData.row("entryentity", "id", id, "isnewversion", isNew, "isnowedit", isEdit, "json_tag", json);
    }

    /** 分录行摘要：id/isnewversion/isnowedit/json_tag，新增行的 id 记为 new */
    private static List<String> entries(long tplId) {
        // Ids of 1000 or more count as newly added, because the seeded entries use ids 11 to 31.
        return TestData.load(TPL, tplId).getDynamicObjectCollection("entryentity").stream()
                .map(e -> (e.getLong("id") >= 1000 ? "new" : e.getString("id")) + "/" + e.getBoolean("isnewversion")
                        + "/" + e.getBoolean("isnowedit") + "/" + e.getString("json_tag"))
                .collect(Collectors.toList());
    }

    @Test
    void auditFromListRebuildsEditEntryWithNewVersionContent() {
        TestData.reset(7L);
        TestData.save(TPL, "id", 1L, "entryentity", Arrays.asList(entry(11, true, false, "v2"), entry(12, false, true, "draft")));
        // 最新版本分录同时是编辑分录：保留该分录，只去掉编辑标记
        TestData.save(TPL, "id", 2L, "entryentity", Arrays.asList(entry(21, true, true, "v1")));
        // 没有最新版本分录的模板不处理
        TestData.save(TPL, "id", 3L, "entryentity", Arrays.asList(entry(31, false, true, "draft")));

        // Without modeltypeforwf set to list, audit leaves the entries as they were.
        OperationResult without = TestData.run("audit", TPL, null, 1L);
        assertTrue(without.isSuccess(), TestData.messages(without).toString());
        assertEquals(Arrays.asList("11/true/false/v2", "12/false/true/draft"), entries(1L));

        OperationResult result = TestData.run("audit", TPL, TestData.option("modeltypeforwf", "list"), 1L, 2L, 3L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // Draft entry 12 is replaced by a new edit entry carrying the v2 content of newest-version
        // entry 11, which stays as it was.
        assertEquals(Arrays.asList("11/true/false/v2", "new/false/true/v2"), entries(1L));
        // Entry 21 loses its edit flag, and a new edit entry with copy v1 is appended after it.
        assertEquals(Arrays.asList("21/true/false/v1", "new/false/true/v1"), entries(2L));
        assertEquals(Arrays.asList("31/false/true/draft"), entries(3L));
    }

    @Test
    void deleteRemovesRapidAccessAndReverseCheckOfDeletedTemplates() {
        TestData.reset(7L);
        // The saved objects are reused as reportconfid values on the config rows.
        DynamicObject tpl1 = TestData.save(TPL, "id", 1L, "number", "T1");
        DynamicObject tpl2 = TestData.save(TPL, "id", 2L, "number", "T2");
        TestData.save("soehrr_rapidaccess", "id", 10L, "reportconfid", tpl1, "repentryid", 11L);
        TestData.save("soehrr_rapidaccess", "id", 20L, "reportconfid", tpl2, "repentryid", 21L);
        TestData.save("soehrr_reversecheck", "id", 30L, "reportconfid", tpl1, "repentryid", 11L);
        TestData.save("soehrr_reversecheck", "id", 40L, "reportconfid", tpl2, "repentryid", 21L);

        // Only template 1 is deleted, so only rows referencing tpl1 should go.
        OperationResult result = TestData.run("delete", TPL, null, 1L);

        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        assertNull(TestData.load(TPL, 1L));
        assertNull(TestData.load("soehrr_rapidaccess", 10L));
        assertNull(TestData.load("soehrr_reversecheck", 30L));
        // Rows referencing template 2 remain.
        assertEquals(20L, TestData.query("soehrr_rapidaccess")[0].getLong("id"));
        assertEquals(40L, TestData.query("soehrr_reversecheck")[0].getLong("id"));
    }
}
