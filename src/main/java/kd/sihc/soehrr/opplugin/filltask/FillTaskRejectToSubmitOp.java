/*
 * Operation plugin that, inside the operation transaction, sets billstatus to G on every selected
 * fill task. It then saves the whole batch in one call to the fill task query service.
 */
package kd.sihc.soehrr.opplugin.filltask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * description: 填报任务退回到已提交
 */
public final class FillTaskRejectToSubmitOp extends HRDataBaseOp {

    private static final FillTaskQueryService FILL_TASK_QUERY_SERVICE = ServiceFactory.getService(FillTaskQueryService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Requested so that billstatus is loaded on the data entities that the transaction step
        // writes and saves.
        args.getFieldKeys().add("billstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", "G");
        }

        FILL_TASK_QUERY_SERVICE.updateFillTasks(dataEntities);
    }
}
