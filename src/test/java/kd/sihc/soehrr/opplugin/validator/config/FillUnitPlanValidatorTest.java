/*
 * Checks the save and enable operations of soehrr_fillunitplan. Helpers build plans under admin
 * org 100, each with report classifications and notify-role entries, and build roles with perm
 * rows on soehrr_filltask. Save is expected to refuse a disabled role, a role lacking either of
 * the two perm items, and a classification that another plan of the same org already uses. Enable
 * is expected to refuse each classification held by another enabled plan of the same org. Both
 * tests reuse plan ids and classification 30, so the store is reset before each one.
 */
package kd.sihc.soehrr.opplugin.validator.config;

import static kd.sihc.soehrr.TestData.load;
import static kd.sihc.soehrr.TestData.messages;
import static kd.sihc.soehrr.TestData.row;
import static kd.sihc.soehrr.TestData.run;
import static kd.sihc.soehrr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class FillUnitPlanValidatorTest {

    private static final String PLAN = "soehrr_fillunitplan";

    @BeforeEach
    void setUp() {
        TestData.reset(7L);
    }

    /**
     * Turns ids into multi-value reportclassify rows, each holding a soehrr_reportclassify row as
     * fbasedataid. Each is named "Cls" plus the id, so 30 becomes Cls30, which the messages are
     * matched on.
     */
    private static List<DynamicObject> classifies(long... ids) {
        return Arrays.stream(ids).mapToObj(id -> row("reportclassify", "fbasedataid",
                row("soehrr_reportclassify", "id", id, "name", "Cls" + id))).collect(Collectors.toList());
    }

    /**
     * Saves a plan that is always under adminorg 100. Plan 5 in the enable test is written out by
     * hand to get org 101.
     */
    private static DynamicObject plan(long id, String enable, List<DynamicObject> entries, long... classifyIds) {
        return save(PLAN, "id", id, "enable", enable, "disunit", row("bos_adminorg", "id", 100L, "name", "Org100"),
                "reportclassify", classifies(classifyIds), "entryentity", entries);
    }

    /**
     * Builds one entryentity row whose notify role is named "Role" plus the id, for example
     * Role21; the save messages are matched on that name.
     */
    private static DynamicObject entry(long roleId) {
        return row("entryentity", "orgalias", "Alias" + roleId, "msgnotifyrole", row("perm_role", "id", roleId, "name", "Role" + roleId));
    }

    /**
     * Saves a role with the given enable flag and one soehrr_filltask permission row for each item
     * number.
     */
    private static void role(long id, String enable, String... items) {
        save("perm_role", "id", id, "enable", enable);
        for (String item : items) {
            save("perm_rolepermission", "role", id, "entity", "soehrr_filltask", "permitem", item);
        }
    }

    @Test
    void saveRefusesDisabledRoleRoleWithoutBothItemsAndClassifyOfOtherPlan() {
        // Role 21 has both items but is disabled; 22 is enabled with one item; 23 is enabled with
        // both.
        role(21L, "0", "47150e89000000ac", "479581238db736dd");
        role(22L, "1", "47150e89000000ac");
        role(23L, "1", "47150e89000000ac", "479581238db736dd");
        // Role 22's second item is granted on soehrr_collecttask, so it must not count toward the
        // soehrr_filltask check.
        save("perm_rolepermission", "role", 22L, "entity", "soehrr_collecttask", "permitem", "479581238db736dd");
        // Plan 1 is disabled, yet its classification 30 must still block plan 2.
        plan(1L, "0", List.of(), 30L);
        plan(2L, "0", List.of(entry(21L), entry(22L), entry(23L)), 30L, 31L);
        OperationResult refused = run("save", PLAN, null, 2L);
        assertFalse(refused.isSuccess());
        List<String> messages = messages(refused);
        // Expected in this order: Role21 disabled, Role22 missing an item, Cls30 already used.
        // Role 23 and Cls31 raise nothing.
        assertEquals(3, messages.size(), messages.toString());
        assertTrue(messages.get(0).contains("Role21") && messages.get(1).contains("Role22") && messages.get(2).contains("Cls30"));

        // Plan 2 stays in the store with 31 even though its save was refused, so plan 3 with 31 is
        // refused. With 32, which no plan uses yet, plan 3 saves.
        plan(3L, "0", List.of(entry(23L)), 31L);
        assertFalse(run("save", PLAN, null, 3L).isSuccess());
        plan(3L, "0", List.of(entry(23L)), 32L);
        assertTrue(run("save", PLAN, null, 3L).isSuccess());
    }

    @Test
    void enableRefusesEachClassifyOfAnotherEnabledPlanAndStoresOthersEnabled() {
        // Plan 1 is enabled with 30 and 31. Plans 2 to 4 are disabled, and 3 and 4 share 32.
        plan(1L, "1", List.of(), 30L, 31L);
        plan(2L, "0", List.of(), 30L, 31L);
        plan(3L, "0", List.of(), 32L);
        plan(4L, "0", List.of(), 32L);
        // 其他下发单位的方案不冲突
        save(PLAN, "id", 5L, "enable", "0", "disunit", row("bos_adminorg", "id", 101L, "name", "Org101"), "reportclassify", classifies(30L));
        // Plan 2 must get one message for each classification it shares with enabled plan 1: 30
        // and 31, two in all. Plan 3 passes because plan 4 is not enabled, and plan 5 passes under
        // org 101.
        OperationResult result = run("enable", PLAN, null, 2L, 3L, 5L);
        assertEquals(2, messages(result).size(), messages(result).toString());
        // In the same run, the refused plan stays "0" and the other two are stored as "1".
        assertEquals("0", load(PLAN, 2L).getString("enable"));
        assertEquals("1", load(PLAN, 3L).getString("enable"));
        assertEquals("1", load(PLAN, 5L).getString("enable"));
        // Enabling plan 1 again must pass even though 3 and 5 are now enabled: 3 holds only 32,
        // and 5 belongs to another org.
        assertTrue(run("enable", PLAN, null, 1L).isSuccess());
    }
}
