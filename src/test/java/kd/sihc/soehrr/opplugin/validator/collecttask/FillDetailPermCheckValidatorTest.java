/*
 * Checks that submit, unsubmit and importdata on a detail fill task are refused until user 7 holds
 * the perm item named "修改" on soehrr_filltask through an enabled role. The main fill task itself
 * is not checked. Everything runs in one test and the store state builds up step by step, so the
 * order of the steps matters: no grant, then a grant through a disabled role, then the same role
 * enabled.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class FillDetailPermCheckValidatorTest {

    @Test
    void detailTaskNeedsModifyItemOnFillTask() {
        TestData.reset(7L);
        TestData.save("perm_permitem", "number", "479581238db736dd", "name", "修改");
        TestData.save("soehrr_detailfilltask", "id", 5L, "billstatus", "A", "taskstatus", "A");
        TestData.save("soehrr_filltask", "id", 6L, "billstatus", "A");
        // Each of the three keys must give exactly one message, and that message must name the
        // missing perm item.
        for (String operateKey : List.of("submit", "unsubmit", "importdata")) {
            OperationResult refused = TestData.run(operateKey, "soehrr_detailfilltask", null, 5L);
            assertFalse(refused.isSuccess());
            assertEquals(1, TestData.messages(refused).size());
            assertTrue(TestData.messages(refused).get(0).contains("修改"));
        }
        // 主任务不校验明细权限
        assertEquals(List.of(), TestData.messages(TestData.run("importdata", "soehrr_filltask", null, 6L)));
        // 主任务在前、明细任务在后：明细任务仍校验
        assertEquals(1, TestData.messages(OperationServiceHelper.executeOperate("importdata", "soehrr_filltask",
                new DynamicObject[]{TestData.load("soehrr_filltask", 6L), TestData.load("soehrr_detailfilltask", 5L)}, null)).size());
        // The grant is made on entity soehrr_filltask, not soehrr_detailfilltask, and the final
        // unsubmit still passes with it.
        TestData.save("perm_userrole", "user", 7L, "role", 30L);
        TestData.save("perm_rolepermission", "role", 30L, "entity", "soehrr_filltask", "permitem", "479581238db736dd");
        // 停用的角色不授权
        DynamicObject role = TestData.save("perm_role", "id", 30L, "enable", "0");
        // While role 30 has enable "0", its user and permission rows must not be enough.
        assertFalse(TestData.run("unsubmit", "soehrr_detailfilltask", null, 5L).isSuccess());
        // The returned role row is changed and then saved back through MemoryStore, so the store
        // holds enable "1" before the next run.
        role.set("enable", "1");
        MemoryStore.save(role);
        // The same unsubmit must now pass; the messages are shown if it fails.
        OperationResult result = TestData.run("unsubmit", "soehrr_detailfilltask", null, 5L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
    }
}
