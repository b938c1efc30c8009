/*
 * Allows the import-data operation only on fill tasks whose bill status, looked up by task id, is
 * "A", "G" or "F".
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * 引用数据操作校验
 */
public class ImportAndCoverDataValidator extends AbstractValidator {

    /**
     * Resolved once per validator instance through ServiceFactory and reused for every entity.
     */
    private final FillTaskQueryService FILL_TASK_QUERY_SERVICE = ServiceFactory.getService(FillTaskQueryService.class);

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.dataEntities) {
            Object pkId = entity.getBillPkId();
            // The status is queried per entity instead of being read from the passed data, so one
            // lookup runs per selected task.
            String billStatus = FILL_TASK_QUERY_SERVICE.queryBillStatusByFillTaskId(pkId);
            if (!"A".equals(billStatus)
                    && !"G".equals(billStatus)
                    && !"F".equals(billStatus)) {
                //仅“暂存”、“待重新提交”、“待重新上报”的单据允许“引用数据”
                this.addErrorMessage(entity, ResManager.loadKDString("\u4ec5\u201c\u6682\u5b58\u201d\u3001\u201c\u5f85\u91cd\u65b0\u63d0\u4ea4\u201d\u3001\u201c\u5f85\u91cd\u65b0\u4e0a\u62a5\u201d\u7684\u5355\u636e\u5141\u8bb8\u201c\u5f15\u7528\u6570\u636e\u201d\u3002", "ImportAndCoverDataValidator_0", "sihc-soehrr-opplugin", new Object[0]));
            }

        }

    }
}
