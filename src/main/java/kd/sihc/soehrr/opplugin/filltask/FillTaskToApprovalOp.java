/*
 * Starts approval by setting billstatus to D on every selected fill task inside the operation
 * transaction. The batch is then saved through the fill task query service.
 */
package kd.sihc.soehrr.opplugin.filltask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * description: 发起审核
 */
public final class FillTaskToApprovalOp extends HRDataBaseOp {

    private static final FillTaskQueryService FILL_TASK_QUERY_SERVICE = ServiceFactory.getService(FillTaskQueryService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Requested so that billstatus is loaded on the entities before the transaction step
        // writes it.
        args.getFieldKeys().add("billstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", "D");
        }

        // One update call saves all entities together.
        FILL_TASK_QUERY_SERVICE.updateFillTasks(dataEntities);
    }
}
