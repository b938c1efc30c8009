package kd.sihc.soehrr.opplugin.validator.collecttask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class FillDetailPermCheckValidatorTest {

    private static OperationResult run(String operateKey, String entity, long id) {
        DynamicObject task = TestData.load(entity, id);
        return OperationServiceHelper.executeOperate(operateKey, "soehrr_filltask", new DynamicObject[]{task}, null);
    }

    @Test
    void detailTaskNeedsModifyItemOnFillTask() {
        TestData.reset(7L);
        TestData.save("perm_permitem", "number", "479581238db736dd", "name", "修改");
        TestData.save("soehrr_detailfilltask", "id", 5L, "billstatus", "A", "taskstatus", "A");
        TestData.save("soehrr_filltask", "id", 6L, "billstatus", "A");
        for (String operateKey : List.of("submit", "unsubmit", "importdata")) {
            assertEquals(List.of("无“数据填报任务”的“修改”权限，请联系管理员。"),
                    TestData.messages(run(operateKey, "soehrr_detailfilltask", 5L)));
        }
        // 主任务不校验明细权限
        assertEquals(List.of(), TestData.messages(run("importdata", "soehrr_filltask", 6L)));
        TestData.save("perm_userrole", "user", 7L, "role", 30L);
        TestData.save("perm_rolepermission", "role", 30L, "entity", "soehrr_filltask", "permitem", "479581238db736dd");
        OperationResult result = run("unsubmit", "soehrr_detailfilltask", 5L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
    }
}
