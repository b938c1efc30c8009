/*
 * When the abort operation's transaction begins, reloads the affected detail fill tasks from
 * soehrr_detailfilltask by their ids and passes them to the shared service to stop their workflow.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.sihc.soebs.business.application.service.disreptask.DisRepTaskApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public final class FillDetailTaskWFAbortOp extends HRCoreBaseBillOp {

    private static final DisRepTaskApplicationService SERVICE = ServiceFactory.getService(DisRepTaskApplicationService.class);
    private static final HRBaseServiceHelper FILL_TASK_HELPER = new HRBaseServiceHelper("soehrr_detailfilltask");


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        // The service receives the records reloaded by primary key, not the operation's own entity
        // instances.
        DynamicObject[] dynamicObjects = FILL_TASK_HELPER.loadDynamicObjectArray(Arrays.stream(tasks).map(obj -> obj.getLong("id")).toArray());
        SERVICE.stopTaskWorkFlow(dynamicObjects);
    }
}
