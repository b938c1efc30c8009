/*
 * Rejects quick-fill person operations when the fill task named by the filltaskid option is in the
 * wrong state. The task is loaded once and its flags apply to every data entity, so each entity in
 * the batch gets the same errors.
 */
package kd.sihc.soehrr.opplugin.validator.quickfill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * 基础校验器
 */
public class BtbrPersonCommonValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Base checks run first, and errors from this method are added on top of theirs.
        super.validate();

        // parseLong throws NumberFormatException if the option is missing or not numeric.
        long fillTaskId = Long.parseLong(this.getOption().getVariableValue("filltaskid"));
        FillTaskQueryService fillTaskQueryService = new FillTaskQueryService();
        DynamicObject fillTask = fillTaskQueryService.queryFillTaskOrDetail(fillTaskId);
        String fastFillStatus = fillTask.getString("fastfillstatus");
        boolean isInsteadTask = fillTask.getBoolean("isinsteadtask");
        String billStatus = fillTask.getString("billstatus");
        // Computed once from the task, so the check inside the loop gives the same result for all
        // entities.
        boolean statusAllowed = HRStringUtils.equals(billStatus, "A") || HRStringUtils.equals(billStatus, "G") || HRStringUtils.equals(billStatus, "F");

        ExtendedDataEntity[] dataEntities = this.dataEntities;

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 单据状态不为A、G、F时，提示当前数据填报任务状态已发生变化，不可操作
            if (!statusAllowed) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前数据填报任务状态已发生变化，不可操作。", "GzReportExport_1", "sihc-soehrr-formplugin"));
            }

            //明细数据生成中，请稍后操作
            if (!isInsteadTask && ("A".equals(fastFillStatus)||"B".equals(fastFillStatus))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("明细数据生成中，请稍后操作。","FillTaskListPlugin_36","sihc-soehrr-formplugin"));
            }
        }
    }
}
