/*
 * Guards the setfinalvarsion and gzwdatacheck operations on summary data. Only one record per run
 * is allowed. For those two keys it checks permission on the collect task given by the
 * collectTaskId option variable, reloads the summary record, then checks the collect task status,
 * the record's sumstatus and, for setfinalvarsion only, whether it is already final. A failed
 * permission check does not stop the later checks, so one record can collect several errors; other
 * operation keys pass once the single-record check is met.
 */
package kd.sihc.soehrr.opplugin.validator.sumreport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soehrr.business.domain.collecttask.CollectTaskService;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;

/**
 * @Description 汇总数据-设置最终版本/数据校验操作校验
 */
public class SetFinalVersionValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // With several records selected, the error goes on each one and validation stops, so
        // no record gets the later checks.
        if(dataEntities.length > 1){
            for (ExtendedDataEntity dataEntity : dataEntities) {
                addErrorMessage(dataEntity, ResManager.loadKDString("仅支持一条数据操作",
                        "SetFinalVersionValidator_0", "sihc-soehrr-opplugin"));
            }
            return;
        }
        ExtendedDataEntity extDataEntity = dataEntities[0];
        // 数据权限（采集任务权限）和采集任务状态、 生效状态
        String operateKey = getOperateKey();
        if("setfinalvarsion".equals(operateKey) || "gzwdatacheck".equals(operateKey)){
            // Both values come from option variables set by the caller, not from the record;
            // collectTaskId must parse as a long.
            String collectTaskId = getOption().getVariableValue("collectTaskId");
            String checkRightAppId = getOption().getVariableValue("checkRightAppId");
            boolean hasPerm = CollectTaskService.ins().checkPerm(Long.valueOf(collectTaskId), checkRightAppId);
            if (!hasPerm) {
                String setFinalTip = ResManager.loadKDString("无“数据采集任务”的“汇总”权限，请联系管理员。",
                        "SumReportListPlugin_1", "sihc-soebs-opplugin");
                String gzwdatacheckTip = String.format(ResManager.loadKDString("无“数据采集任务”的“%s”权限，请联系管理员。",
                        "TaskTraceListPlugin_5", "sihc-soebs-opplugin"), getOperationName());
                // setfinalvarsion gets a fixed message, while gzwdatacheck gets one naming the
                // current operation.
                addErrorMessage(extDataEntity, "setfinalvarsion".equals(operateKey) ? setFinalTip : gzwdatacheckTip);
            }
            Object sumId = extDataEntity.getDataEntity().getPkValue();
            // Reloads the record so that collecttask.status, read through the collecttask
            // reference, and the current flags are available.
            DynamicObject sumReport = SumTaskService.ins().loadSingle(sumId);
            String collectStatus = sumReport.getString("collecttask.status");
            // Only a status of exactly "B" passes; the message calls this an in-progress task.
            if (!HRStringUtils.equals("B", collectStatus)) {
                addErrorMessage(extDataEntity, String.format(ResManager.loadKDString("仅“进行中”的采集任务支持%s。",
                        "SumReportListPlugin_3", "sihc-soebs-opplugin"), getOperationName()));
            }
            if (HRStringUtils.equals("1", sumReport.getString("sumstatus"))) {
                addErrorMessage(extDataEntity, String.format(ResManager.loadKDString("仅“生效中”的汇总数据支持%s。",
                        "SumReportListPlugin_4", "sihc-soebs-opplugin"), getOperationName()));
            }

            // gzwdatacheck may still run on a record that is already final; only setfinalvarsion
            // rejects it.
            if (HRStringUtils.equals(operateKey, "setfinalvarsion") && sumReport.getBoolean("isfinalversion")) {
                addErrorMessage(extDataEntity, ResManager.loadKDString("已经是“最终版本”，请不要重复设置。",
                        "SumReportListPlugin_5", "sihc-soehrr-formplugin"));
            }
        }

    }
}
