package kd.sihc.soehrr.business.application.report;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;

/**
 * description: 填报任务应用服务
 */
public class FillTaskApplicationService {

    /**
     * 保存重新生成的填报任务
     *
     * @param solutions 采集任务（方案）
     * @param fillTasks 填报任务
     */
    public static void updateFillTask(DynamicObject[] solutions, List<DynamicObject> fillTasks) {
        FillTaskService.ins().updateFillTask(fillTasks.toArray(new DynamicObject[0]));
    }

    /**
     * 快速填报方案的填报任务开始读取填报数据：快速填报状态置为待生成（A）并保存
     *
     * @param solutions 采集任务（方案）
     * @param fillTasks 填报任务
     */
    public void syncReadFillTaskFillData(DynamicObject[] solutions, List<DynamicObject> fillTasks) {
        Set<Long> fastSolutionIds = Arrays.stream(solutions).filter(solution -> solution.getBoolean("isfastautofill"))
                .map(solution -> solution.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] fastTasks = fillTasks.stream().filter(task -> fastSolutionIds.contains(task.getLong("solution")))
                .toArray(DynamicObject[]::new);
        for (DynamicObject task : fastTasks) {
            task.set("fastfillstatus", "A");
        }
        FillTaskService.ins().updateFillTask(fastTasks);
    }
}
