/*
 * Marks each fill task as reported once its approval passes. It sets billstatus C, taskstatus B
 * and the report time, and takes the report person from the workflow's submit records. It also
 * versions the spread content and refreshes the report snapshots. A task that came from a summary
 * task pins that summary's version, and a task linked to a collect task finishes it. All tasks are
 * saved in one batch after the loop, and only then is each task's data collection report status
 * synced to B.
 */
package kd.sihc.soehrr.opplugin.filltask;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soehrr.business.domain.collecttask.AnnotationHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.business.domain.quickfill.GZXCDataUpdateService;
import kd.sihc.soehrr.business.domain.report.ReportService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * description: 填报任务上报审核通过
 */
public final class FillTaskReportAuditOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(FillTaskReportAuditOp.class);
    private static final FillTaskQueryService FILL_TASK_QUERY_SERVICE = ServiceFactory.getService(FillTaskQueryService.class);
    /**
     * Taken from a different ServiceFactory than the query service above; the same ReportService
     * class is also reached through ReportService.ins() further down.
     */
    private static final ReportService REPORT_SERVICE = kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(ReportService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Every field that beginOperationTransaction reads or writes is listed here so that it is
        // loaded on the entities.
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("reporttime");
        args.getFieldKeys().add("trepcontent_tag");
        args.getFieldKeys().add("reportcontent_tag");
        args.getFieldKeys().add("solution");
        args.getFieldKeys().add("reportperson");
        args.getFieldKeys().add("importsumreportid");
        args.getFieldKeys().add("hatchsolution");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        final DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            //业务状态修改为已上报
            dataEntity.set("billstatus", "C");

            dataEntity.set("taskstatus", "B");
            dataEntity.set("reporttime", new Date());

            // Gets all approval record groups for the task id; only the groups whose decision type
            // equals "submit" are used below.
            List<IApprovalRecordGroup> iApprovalRecordGroupList = WorkflowServiceHelper.getAllApprovalRecord(dataEntity.getString("id"));
            Long userId = null;
            List<IApprovalRecordGroup> submitIApprovalRecordGroup = iApprovalRecordGroupList.stream().filter(iApprovalRecordGroup -> HRStringUtils.equals(iApprovalRecordGroup.getGroupDecisionType(), "submit")).collect(Collectors.toList());
            // userId ends up as the user of the last child of the last submit group, because each
            // iteration overwrites it. For example, groups [submit: u1, u2] and [submit: u3] give
            // u3. With no submit records it stays null and reportperson is left as it was.
            for (IApprovalRecordGroup iApprovalRecordGroup : submitIApprovalRecordGroup) {
                List<IApprovalRecordItem> iApprovalRecordItemList = iApprovalRecordGroup.getChildren();
                for (IApprovalRecordItem child : iApprovalRecordItemList) {
                    userId = child.getUserId();
                }
            }
            if (userId != null) {
                // The lookup runs only when a submit user was found; an empty employee result also
                // leaves reportperson unchanged.
                DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeByUser(userId);
                if (!HRObjectUtils.isEmpty(employee)) {
                    dataEntity.set("reportperson", employee);
                }
            }
            LOG.info("FillTaskReportAuditOp.beginOperationTransaction:userId{}", userId);
            // 更新上报任务报表状态
            REPORT_SERVICE.updateFillTaskReportStatus(dataEntity.getLong("id"), "B");

            //表格数据打旧版本号；若报表存在打回记录，则根据当前报表版本补打版本号逻辑
            DynamicObject[] repulseRecord = FillTaskService.ins().getRepulseRecord(dataEntity.getLong("id"));
            // Version handling on trepcontent_tag runs only when the task has at least one repulse
            // record; a null or empty array skips it.
            if (Objects.nonNull(repulseRecord) && repulseRecord.length > 0) {
                String spreadJson = AnnotationHelper.handVersionChange(dataEntity.getString("trepcontent_tag"), dataEntity);
                dataEntity.set("trepcontent_tag", spreadJson);
            }
            // reportcontent_tag always becomes a copy of trepcontent_tag, whether or not it was
            // versioned above.
            dataEntity.set("reportcontent_tag", dataEntity.getString("trepcontent_tag"));
            // 上报任务--填报快照（取已打版本号的内容）
            ReportService.ins().splitSpreadJson2Rpt(dataEntity.getLong("id"), dataEntity.getString("trepcontent_tag"));
            // 是否是通过总表任务快速产生的上报任务
            long sumReportId = dataEntity.getLong("importsumreportid");
            // An importsumreportid of 0 means the task was not produced from a summary task, so no
            // summary version is set.
            if (sumReportId != 0) {
                // 设置总表任务当前版本
                SumTaskService.ins().setSumFinalVersion(sumReportId);
            }
            // 关联了数据收集任务时，同步完成该数据收集任务
            if (dataEntity.getLong("hatchsolution") != 0) {
                // hatchsolution holds the collect task id passed to the finish operation; 0 means
                // no linked collect task.
                invokeCompleteOperate(dataEntity.getLong("hatchsolution"));
            }

        }

        // All changes made in the loop are persisted here in a single batch call.
        FILL_TASK_QUERY_SERVICE.updateFillTasks(dataEntities);

        //修改数据收集表中报表状态
        for (DynamicObject dataEntity : dataEntities) {
            // Runs after the batch save, once per task, always with status B.
            new GZXCDataUpdateService().syncReportStatus(dataEntity.getLong("id"), "B");
        }
    }


    /**
     * 对来源为“数据收集任务”的上报任务生效，在审批通过时，同步完成“数据收集任务”
     *
     * @param collectTaskId 采集任务ID
     */
    private void invokeCompleteOperate(Long collectTaskId) {
        OperateOption operateOption = OperateOption.create();
        // Loads the single soehrr_collecttask record with the given id; the finish operation below
        // runs on that one record.
        DynamicObject collecttaskInfo = new HRBaseServiceHelper("soehrr_collecttask").loadDynamicObject(new QFilter("id", "=", collectTaskId).toArray());
        // These option variables are sent along with the finish operation: the permission flag and
        // the stop-reason text shown for the collect task.
        operateOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
        operateOption.setVariableValue("variable_stopreason", ResManager.loadKDString("采集任务已完成，填报任务未上报。", "CollectTaskformPlugin_2", "sihc-soebs-formplugin"));
        OperationServiceHelper.executeOperate("finish", "soehrr_collecttask", new DynamicObject[]{collecttaskInfo}, operateOption);
    }
}
