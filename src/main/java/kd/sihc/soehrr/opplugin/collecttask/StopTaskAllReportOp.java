/*
 * Stops collect tasks inside the operation transaction. Apart from gathering entity ids, it acts
 * only when the "SOEHRR_DISREP_TASK" option is present. That option holds Base64-serialized fill
 * tasks whose own collect tasks are added to the ids, then the reports are marked stopped. The
 * status "D" is then synced for those fill tasks.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.quickfill.GZXCDataUpdateService;
import kd.sihc.soehrr.business.domain.report.ReportService;

/**
 * 可编辑提报数据记录-终止任务
 *
 */
public final class StopTaskAllReportOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        List<Long> ids = new ArrayList<>(args.getDataEntities().length);
        Arrays.asList(args.getDataEntities()).forEach(entity -> ids.add(entity.getLong("id")));
        // Without this option, no report status is changed at all.
        if (getOption().containsVariable("SOEHRR_DISREP_TASK")) {
            List<DynamicObject> filltasks = SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("SOEHRR_DISREP_TASK"));
            filltasks.forEach(task -> {
                // 填报任务所属的收集任务
                long solutionId = task.getLong("solution");
                // Duplicates are skipped. Example: ids [10] and fill tasks under tasks 10 and 12
                // give [10, 12].
                if (!ids.contains(solutionId)) {
                    ids.add(solutionId);
                }
            });
            // 更新关联收集任务的报送状态
            ReportService.ins().updateReportStatusToStop(ids);
            // 同步更新报送状态
            new GZXCDataUpdateService().syncReportStatusByFilltasks(filltasks.toArray(new DynamicObject[0]),
                    "D");
        }
    }
}
