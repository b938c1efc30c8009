/*
 * Looks up a collection task by id through a helper bound to CollectTaskService.COLLECT_TASK and
 * returns its status text.
 */
package kd.sihc.soehrr.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.domain.collecttask.CollectTaskService;

/**
 * 采集任务查询服务
 */
public class CollectTaskQueryService {

    /**
     * Static, so every instance of this service shares the one helper.
     */
    private static final HRBaseServiceHelper COLLECT_TASK_HELPER = new HRBaseServiceHelper(CollectTaskService.COLLECT_TASK);

    /**
     * 采集任务状态，任务不存在时为 null
     */
    public String getCollectTaskStatus(long collectTaskId) {
        DynamicObject collectTask = COLLECT_TASK_HELPER.loadSingle(collectTaskId);
        return collectTask == null ? null : collectTask.getString("status");
    }
}
