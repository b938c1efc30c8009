/*
 * Checks, for each selected detail fill task, that the current user holds the permission item tied
 * to the running operation on "soehrr_filltask". Each task is re-queried by primary key to decide
 * whether it is a detail task, and PermissionRepository then performs the check. A denied check adds
 * one error to that task that names the permission using the text returned with the result.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;
import kd.sihc.soehrr.business.repository.PermissionRepository;
import kd.sihc.soehrr.common.enums.DetailFillPermitemEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 数据填报明细权限校验
 */
public class FillDetailPermCheckValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = dataEntities;
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject fillTask = extendedDataEntity.getDataEntity();
            // isaDetailFillTask inspects this query result, not the passed entity. Each selected
            // task is looked up.
            DynamicObject queryFillTask = ServiceFactory.getService(FillTaskQueryService.class)
                    .queryFillTaskOrDetail((Long) fillTask.getPkValue());
            // 明细填报才进行明细权限校验，主任务无校验
            if (FillTaskService.ins().isaDetailFillTask(queryFillTask)) {
                // DetailFillPermitemEnum maps each operation key to its own permission item.
                String permItemId = DetailFillPermitemEnum.getPermItemIdByOperateKey(getOperateKey());
                // The operation option "checkRightAppId" can redirect the check to another app.
                // Without it, "soehrr" is used.
                String checkRightAppId = getOption().getVariableValue("checkRightAppId", "soehrr");
                Pair<Boolean, String> permission = PermissionRepository.getInstance().checkOperatePermission("soehrr_filltask", permItemId, checkRightAppId);
                // The key of the pair is the verdict. The right value is inserted into the message as
                // the permission name.
                if (!permission.getKey()) {
                    addErrorMessage(extendedDataEntity,
                            String.format(ResManager.loadKDString("\u65e0\u201c\u6570\u636e\u586b\u62a5\u4efb\u52a1\u201d\u7684\u201c%s\u201d\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                                    "FillTaskListPlugin_25", "sihc-soehrr-opplugin", new Object[0]), permission.getRight()));
                }
            }
        }
    }
}
