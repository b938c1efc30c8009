/*
 * Checks that save_donothing on reverse-check settings refuses rows with isstartcheck on that have
 * no display entries or any blank alias. Each refused row gives one message, and the run still
 * succeeds.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class ReverseCheckOpTest {

    private static final String RC = "soehrr_reversecheck";

    @Test
    void startedCheckNeedsDisplayFieldsWithAliases() {
        TestData.reset(7L);
        TestData.save(RC, "id", 1L, "isstartcheck", true);
        // One good alias, one empty alias and one entry with no alias at all; the empty and
        // missing ones trigger the alias message.
        TestData.save(RC, "id", 2L, "isstartcheck", true, "entryentity", Arrays.asList(
                TestData.row("entryentity", "fieldalias", "姓名"), TestData.row("entryentity", "fieldalias", ""),
                TestData.row("entryentity")));
        // Row 3 has no entries but the check is off, so it passes.
        TestData.save(RC, "id", 3L, "isstartcheck", false);
        TestData.save(RC, "id", 4L, "isstartcheck", true,
                "entryentity", Collections.singletonList(TestData.row("entryentity", "fieldalias", "姓名")));

        OperationResult result = TestData.run("save_donothing", RC, null, 1L, 2L, 3L, 4L);
        assertTrue(result.isSuccess());
        // Row 1 gives the no-display-field message and row 2 the alias message; rows 3 and 4 add
        // none.
        assertEquals(Arrays.asList("请设置“反查显示字段”或关闭“启用反查”。", "请按要求填写“显示名称”。"),
                TestData.messages(result));
    }
}
