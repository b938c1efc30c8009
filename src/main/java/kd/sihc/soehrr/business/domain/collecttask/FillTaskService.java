package kd.sihc.soehrr.business.domain.collecttask;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * description: 填报任务领域服务
 */
public class FillTaskService {

    /** 填报任务 */
    public static final String FILL_TASK = "soehrr_filltask";

    /** 明细填报任务 */
    public static final String DETAIL_FILL_TASK = "soehrr_detailfilltask";

    /** 打回记录 */
    private static final String REPULSE_RECORD = "soehrr_repulserecord";

    private static final FillTaskService INSTANCE = new FillTaskService();

    private final HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper(FILL_TASK);

    public static FillTaskService ins() {
        return INSTANCE;
    }

    /**
     * 清除指向这些采集任务的孵化方案
     *
     * @param collectIds 采集任务ID
     */
    public void deleteHatchsolution(List<Object> collectIds) {
        DynamicObject[] tasks = fillTaskHelper.query("hatchsolution", new QFilter("hatchsolution", "in", collectIds).toArray());
        Arrays.stream(tasks).forEach(task -> task.set("hatchsolution", null));
        fillTaskHelper.update(tasks);
    }

    /**
     * 填报任务的打回记录
     */
    public DynamicObject[] getRepulseRecord(long fillTaskId) {
        return new HRBaseServiceHelper(REPULSE_RECORD).query("id", new QFilter("filltask", "=", fillTaskId).toArray());
    }

    /**
     * 保存填报任务（明细填报任务按其自身实体保存）
     */
    public void updateFillTask(DynamicObject[] fillTasks) {
        fillTaskHelper.update(fillTasks);
    }

    /**
     * 是否明细填报任务
     */
    public boolean isaDetailFillTask(DynamicObject fillTask) {
        return fillTask != null && DETAIL_FILL_TASK.equals(fillTask.getDataEntityType().getName());
    }

    /**
     * 标记填报任务在填报后是否已修改
     */
    public void updateIsModifyAfterFills(long fillTaskId, boolean modified) {
        DynamicObject task = new FillTaskQueryService().queryFillTaskOrDetail(fillTaskId);
        if (task == null) {
            return;
        }
        task.set("ismodifyafterfill", modified);
        updateFillTask(new DynamicObject[]{task});
    }
}
