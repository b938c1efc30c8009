/*
 * After the transaction, links a fill task to a collect task on "save" or "publish" through
 * CollectTaskService.updateHatchsolution. It uses the first entity's id and an optional fill task
 * id from the "filltask" option. On "delete" it passes every deleted id to
 * FillTaskService.deleteHatchsolution. Any other operation key does nothing.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.CollectTaskService;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;

/**
 * 填报任务-更新填报任务归属的任务
 *
 */
public final class CollectTaskUpdateHatchSolutionOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().addAll(Arrays.asList("ifinform", "isfastautofill"));
    }
    
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        String operationKey = args.getOperationKey();
        if ("save".equals(operationKey) || "publish".equals(operationKey)) {
            // Only the first data entity is linked, even if several are passed.
            DynamicObject collectTask = dataEntities[0];
            long collectTaskId = collectTask.getLong("id");
            String fillTaskIdParam = getOption().getVariableValue("filltask", null);
            Long fillTaskId;
            try {
                // parseLong throws NumberFormatException for a null or non-numeric value, so a
                // missing or bad option ends up as a null fill task id. Example: "abc" gives null.
                fillTaskId = Long.parseLong(fillTaskIdParam);
            } catch (NumberFormatException e) {
                fillTaskId = null;
            }
            CollectTaskService.ins().updateHatchsolution(collectTaskId, fillTaskId);
        } else if ("delete".equals(operationKey)) {
            // The ids are passed as raw objects, one for each deleted entity.
            List<Object> collectIds = Arrays.stream(dataEntities).map(dy -> dy.get("id"))
                    .collect(Collectors.toList());
            FillTaskService.ins().deleteHatchsolution(collectIds);
        }
    }
}
