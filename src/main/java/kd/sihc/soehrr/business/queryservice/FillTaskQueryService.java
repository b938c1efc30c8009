/*
 * Reads and saves fill tasks, falling back to the detail-fill-task entity when an id is not found
 * among ordinary fill tasks, so callers can pass either kind of id.
 */
package kd.sihc.soehrr.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;

/**
 * description: 填报任务查询服务
 */
public class FillTaskQueryService {

    private final HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper(FillTaskService.FILL_TASK);

    private final HRBaseServiceHelper detailFillTaskHelper = new HRBaseServiceHelper(FillTaskService.DETAIL_FILL_TASK);

    /**
     * 保存填报任务
     */
    public void updateFillTasks(DynamicObject[] fillTasks) {
        fillTaskHelper.update(fillTasks);
    }

    /**
     * 按ID查询填报任务，不是填报任务时查询明细填报任务
     */
    public DynamicObject queryFillTaskOrDetail(long fillTaskId) {
        DynamicObject task = fillTaskHelper.loadSingle(fillTaskId);
        // An id present in both entities resolves to the ordinary fill task.
        return task != null ? task : detailFillTaskHelper.loadSingle(fillTaskId);
    }

    /**
     * 填报任务的单据状态，任务不存在时为 null
     */
    public String queryBillStatusByFillTaskId(Object fillTaskId) {
        // The id is turned into text and parsed, so a Long or a numeric String both work; null or
        // non-numeric values throw NumberFormatException.
        DynamicObject task = queryFillTaskOrDetail(Long.parseLong(String.valueOf(fillTaskId)));
        return task == null ? null : task.getString("billstatus");
    }

    /**
     * 这些ID中单据状态为给定状态之一的填报任务
     */
    public DynamicObject[] queryCertificateById(List<Long> fillTaskIds, List<String> billStatuses) {
        QFilter filter = new QFilter("id", "in", fillTaskIds).and("billstatus", "in", billStatuses);
        // Only the ordinary fill-task entity is searched here, with no detail fallback.
        return fillTaskHelper.query("billstatus,isinsteadtask,exeunit,insteadunit", filter.toArray());
    }
}
