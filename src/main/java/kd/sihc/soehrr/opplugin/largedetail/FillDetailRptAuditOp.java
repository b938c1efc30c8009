/*
 * Runs inside the transaction of a detail fill task's report operation and handles each task in
 * turn. It sets status fields and report time, and takes the reporting person from the workflow's
 * submit records. It then applies repulse version handling to the spreadsheet content, drops
 * entries of content type "1" and copies the task files. After that it splits the versioned
 * spreadsheet JSON into the report, marks any linked summary report final, syncs the report status
 * and finishes any linked collect task. onPreparePropertys must list every field read later, or
 * the loaded entities will not carry it.
 */
package kd.sihc.soehrr.opplugin.largedetail;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soehrr.business.domain.collecttask.AnnotationHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.business.domain.largedetail.LargeDetailRptService;
import kd.sihc.soehrr.business.domain.quickfill.GZXCDataUpdateService;
import kd.sihc.soehrr.business.domain.report.ReportService;

public final class FillDetailRptAuditOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(FillDetailRptAuditOp.class);

    /**
     * Service instances are static, so every run of this operation shares them.
     */
    private static final ReportService REPORT_SERVICE = ServiceFactory.getService(ReportService.class);


    private static final LargeDetailRptService largeDetailRptService = new LargeDetailRptService();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("reporttime");
        args.getFieldKeys().add("trepcontent_tag");
        args.getFieldKeys().add("solution");
        args.getFieldKeys().add("reportperson");
        args.getFieldKeys().add("hatchsolution");
        args.getFieldKeys().add("importsumreportid");
        // Entry subfields are loaded so the entry collection carries content type, number ranges,
        // url and template number; contenttype is read when entries are filtered below.
        args.getFieldKeys().add("entryentity");
        args.getFieldKeys().add("entryentity.id");
        args.getFieldKeys().add("entryentity.startnum");
        args.getFieldKeys().add("entryentity.endnum");
        args.getFieldKeys().add("entryentity.totalnum");
        args.getFieldKeys().add("entryentity.url");
        args.getFieldKeys().add("entryentity.rpttplnum");
        args.getFieldKeys().add("entryentity.contenttype");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // These codes are set on the in-memory entity, and the report-status calls below use
            // the same "B" code as taskstatus.
            dataEntity.set("billstatus", "C");
            dataEntity.set("taskstatus", "B");
            dataEntity.set("reporttime", new Date());
            //set上报人
            List<IApprovalRecordGroup> iApprovalRecordGroupList = WorkflowServiceHelper.getAllApprovalRecord(dataEntity.getString("id"));
            // Stays null when the task has no submit record, and then reportperson is left
            // unchanged.
            Long userId = null;
            // Only approval groups whose decision type is "submit" count toward the reporting
            // person.
            List<IApprovalRecordGroup> submitIApprovalRecordGroup= iApprovalRecordGroupList.stream().filter(iApprovalRecordGroup -> HRStringUtils.equals(iApprovalRecordGroup.getGroupDecisionType(), "submit")).collect(Collectors.toList());
            // Each child overwrites userId, so the last child of the last submit group wins; with
            // submits by users 10 then 20 in list order, userId ends as 20.
            for (IApprovalRecordGroup iApprovalRecordGroup : submitIApprovalRecordGroup) {
                for (IApprovalRecordItem child : iApprovalRecordGroup.getChildren()) {
                     userId = child.getUserId();
                 }
            }
            if (userId != null) {
                DynamicObject employee = SihcIHSPMService.getEmployeeModelId(userId);
                // If no employee is found for the user, reportperson keeps its previous value.
                if (!HRObjectUtils.isEmpty(employee)) {
                    dataEntity.set("reportperson",employee.getLong("id"));
                }
            }
            LOG.info("FillDetailRptAuditOp.beginOperationTransaction:userId{}",userId);
            REPORT_SERVICE.updateFillTaskReportStatus(dataEntity.getLong("id"), "B");


            // 版本修正
            DynamicObject[] repulseRecord = FillTaskService.ins().getRepulseRecord(dataEntity.getLong("id"));
            // Version handling runs only when at least one repulse record exists; a null or empty
            // result skips it.
            if (!Objects.isNull(repulseRecord) && (repulseRecord.length > 0)){
                String spreadJson = AnnotationHelper.handVersionChange(dataEntity.getString("trepcontent_tag"), dataEntity);
                dataEntity.set("trepcontent_tag",spreadJson);
            }

            DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
            // The collection is changed in place before the file copy, so
            // copyFillTaskFileForReport sees no entries of content type "1".
            entryEntity.removeIf(e -> "1".equals(e.getString("contenttype")));

            largeDetailRptService.copyFillTaskFileForReport(dataEntity);


            // 最终版
            ReportService.ins().splitSpreadJson2Rpt(dataEntity.getLong("id"),dataEntity.getString("trepcontent_tag"));
            // 汇总任务特殊处理
            long sumReportId = dataEntity.getLong("importsumreportid");
            // A value of 0 means no summary report is linked, so no final version is set.
            if (sumReportId != 0) {
                SumTaskService.ins().setSumFinalVersion(sumReportId);
            }
            //同步上报状态
            new GZXCDataUpdateService().syncReportStatus(dataEntity.getLong("id"),"B");
            //推进生成任务流程
            if(dataEntity.getLong("hatchsolution") != 0){
                invokeCompleteOperate(dataEntity.getLong("hatchsolution"));
            }


        }
    }

    /**
     * Loads the collect task by id and runs its "finish" operation with a permission-check
     * variable and a stop-reason message set on the option.
     */
    private void invokeCompleteOperate(Long collectTaskId){
        OperateOption operateOption = OperateOption.create();
        HRBaseServiceHelper collectHelper = new HRBaseServiceHelper("soehrr_collecttask");
        DynamicObject collecttaskInfo = collectHelper.loadDynamicObject(new QFilter("id", "=", collectTaskId).toArray());
        operateOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
        operateOption.setVariableValue("variable_stopreason",ResManager.loadKDString("采集任务已完成，填报任务未上报。", "CollectTaskformPlugin_2",
                "sihc-soebs-formplugin", new Object[0]));
        OperationServiceHelper.executeOperate("finish","soehrr_collecttask",new DynamicObject[]{collecttaskInfo}, operateOption);
    }
}
