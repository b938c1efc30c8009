/*
 * Blocks the summary save of a collect task unless the task is still in status "B" and none of the
 * fill tasks in its entry rows is in status "C". For each data entity, the collect task status is
 * read through the query service. If that check fails, an error is added and the next entity is
 * checked. Otherwise the fill task ids from entryentity go to FillTaskQueryService, and each
 * returned task becomes one label, so a single message names all of them joined by "、".
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.CollectTaskQueryService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;

/**
 * @description 数据采集任务：汇总保存校验
 */
public class SumReportsSaveValidator extends AbstractValidator {

    /**
     * Resolved once per validator instance from ServiceFactory and reused for every entity in
     * validate.
     */
    private final CollectTaskQueryService collectTaskQueryService = ServiceFactory.getService(CollectTaskQueryService.class);

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.dataEntities) {
            // The collect task reference is read without a null check, so it must be set on every
            // entity.
            long collecttaskId = entity.getDataEntity().getDynamicObject("collecttask").getLong("id");
            String status = this.collectTaskQueryService.getCollectTaskStatus(collecttaskId);
            //仅状态为B的采集任务允许汇总
            if(!"B".equals(status)){
                this.addErrorMessage(entity,ResManager.loadKDString("仅“进行中”的采集任务允许汇总。", "TaskTraceListPlugin_0", "sihc-soehrr-formplugin"));
                // The next entity is still checked.
                continue;
            }
            List<Long> filltaskIds = entity.getDataEntity().getDynamicObjectCollection("entryentity")
                    .stream().map(item -> item.getLong("filltask")).collect(Collectors.toList());
            //查询状态为C的填报任务
            FillTaskQueryService queryService = new FillTaskQueryService();
            DynamicObject[] fillTasks = queryService.queryCertificateById(filltaskIds, Lists.newArrayList("C"));
            // Only tasks already in status "C" come back, so a non-empty result is enough to
            // reject. For example, two matches give one message that lists both labels.
            if(Objects.nonNull(fillTasks) && fillTasks.length>0){
                List<String> orgStrs = new ArrayList<>(fillTasks.length);
                for (DynamicObject task : fillTasks) {
                    if(task.getBoolean("isinsteadtask")){
                        //代填任务：【%s填报任务（%s代填）】
                        orgStrs.add(ResManager.loadKDString("“%s填报任务（%s代填）”","SumReportsSaveValidator_1","sihc-soehrr-formplugin",
                                task.getString("insteadunit.name"),task.getString("exeunit.name")));
                    }else{
                        //普通任务：【%s填报任务】
                        orgStrs.add(ResManager.loadKDString("“%s填报任务”","SumReportsSaveValidator_2","sihc-soehrr-formplugin",
                                task.getString("exeunit.name")));
                    }
                }
                this.addErrorMessage(entity, ResManager.loadKDString("填报任务%s已被打回，不允许“汇总”。",
                        "TaskTraceListPlugin_6", "sihc-soehrr-formplugin",
                        String.join("、", orgStrs)));
            }
        }
    }
}
