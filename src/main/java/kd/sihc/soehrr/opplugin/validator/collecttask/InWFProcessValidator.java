/*
 * Rejects each data entity whose bill id is currently in a workflow process, adding one error per
 * such entity; entities outside a process pass.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * 撤回校验：审批流程中的填报任务不允许撤回
 */
public class InWFProcessValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.dataEntities) {
            // Every entity costs one workflow lookup, so a large batch makes as many calls.
            if (WorkflowServiceHelper.inProcess(String.valueOf(entity.getBillPkId()))) {
                this.addErrorMessage(entity, ResManager.loadKDString("填报任务正在审批流程中，不允许撤回。",
                        "InWFProcessValidator_0", "sihc-soehrr-opplugin"));
            }
        }
    }
}
