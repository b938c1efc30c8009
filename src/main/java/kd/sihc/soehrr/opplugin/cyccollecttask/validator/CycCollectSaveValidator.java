/*
 * Blocks saving periodic tasks whose status is C. Any other operation key passes untouched, and
 * each offending entity gets its own error while the rest pass.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description 周期任务保存校验器：已生效（状态 C）的周期任务不允许修改
 */
public class CycCollectSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // A validator attached to several operations therefore checks only save.
        if (!"save".equals(getOperateKey())) {
            return;
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if ("C".equals(dataEntity.getDataEntity().getString("status"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已生效的周期任务不允许修改。",
                        "CycCollectSaveValidator_0", "sihc-soehrr-opplugin"));
            }
        }
    }
}
