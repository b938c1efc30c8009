/*
 * Validator for the donothing_enable operation that passes the real enabling to another operation.
 * It loads the task whose id the caller set in the cycCollectTaskId option variable and runs
 * enablesave on it with PERM_IGNORE_CHECKAPP set. Every error or validation message from that run
 * is copied back onto the first data entity.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask.validator;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;

/**
 * @description 循环任务启用校验器
 */
public class CycCollectDetailEnableValidator extends AbstractValidator {

    /**
     * Static, so one service instance is shared by every validator instance.
     */
    private static final CycCollService cycCollService = new CycCollService();

    @Override
    public void validate() {
        if (!"donothing_enable".equals(getOperateKey())) {
            return;
        }
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        // The task is reloaded by the id in the option rather than taken from getDataEntities(),
        // so the caller must set cycCollectTaskId before this operation runs.
        DynamicObject cycTask = cycCollService.loadSingle(getOption().getVariableValue("cycCollectTaskId"));
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
        OperationResult operationResult = OperationServiceHelper.executeOperate("enablesave", "soehrr_cyccollecttask",
                new DynamicObject[] { cycTask }, operateOption);
        if (!operationResult.isSuccess()) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                String message = iOperateInfo.getMessage();
                // Every message goes to index 0, so with several selected rows all errors land on
                // the first row.
                addErrorMessage(extendedDataEntities[0], message);
            }
        }
    }

}
