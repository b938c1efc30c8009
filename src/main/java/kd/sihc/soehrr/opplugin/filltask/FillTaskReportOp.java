/*
 * Submits fill tasks. Each task gets the current time as submittime, then one lookup fetches the
 * current employee model. Only when an employee is found does it set that employee's id as
 * reportperson on every task, save the batch and set each task's report status to B.
 */
package kd.sihc.soehrr.opplugin.filltask;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soehrr.business.domain.report.ReportService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

public final class FillTaskReportOp extends HRDataBaseOp {
    private static final FillTaskQueryService FILL_TASK_QUERY_SERVICE = ServiceFactory.getService(FillTaskQueryService.class);
    private static final ReportService REPORT_SERVICE = kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(ReportService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("reportperson");
        args.getFieldKeys().add("submittime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("submittime", new Date());
        }
        // A single employee lookup serves the whole batch rather than one lookup per task.
        DynamicObject employee = SihcIHSPMService.getEmployeeModelId();
        if (!HRObjectUtils.isEmpty(employee)) {
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("reportperson", employee.getLong("id"));
            }
            // The save sits inside the employee branch, so when no employee is found, neither the
            // submittime set above nor the report status change is written by this plugin.
            FILL_TASK_QUERY_SERVICE.updateFillTasks(dataEntities);
            for (DynamicObject task : dataEntities) {
                // 更新上报任务报表状态
                REPORT_SERVICE.updateFillTaskReportStatus(task.getLong("id"), "B");
            }
        }
    }
}
