/*
 * Withdraws fill tasks. A workflow process validator is registered first; then, in the
 * transaction, each task's billstatus is derived from its taskstatus. Each task's taskstatus is
 * then synced to the data collection report status.
 */
package kd.sihc.soehrr.opplugin.filltask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.quickfill.GZXCDataUpdateService;
import kd.sihc.soehrr.opplugin.validator.collecttask.InWFProcessValidator;

/**
 * description: 填报任务撤回
 */
public final class FillTaskUnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("submittime");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Adds InWFProcessValidator so that it checks the tasks before the transaction step runs.
        e.addValidator(new InWFProcessValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        final DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String taskStatus = dataEntity.getString("taskstatus");
            // taskstatus A sets billstatus A and clears submittime, and C sets billstatus F; any
            // other value leaves billstatus and submittime as they were.
            if ("A".equals(taskStatus)) {
                dataEntity.set("billstatus", "A");
                // 撤回后清空提交时间
                dataEntity.set("submittime", null);
            }
            if ("C".equals(taskStatus)) {
                dataEntity.set("billstatus", "F");
            }
        }
        //修改数据收集表中报表状态
        GZXCDataUpdateService statusService = new GZXCDataUpdateService();
        for (DynamicObject dataEntity : dataEntities) {
            // The unchanged taskstatus is what gets synced, not the new billstatus, so a task with
            // taskstatus C syncs C even though its billstatus became F.
            statusService.syncReportStatus(dataEntity.getLong("id"), dataEntity.getString("taskstatus"));
        }
    }
}
