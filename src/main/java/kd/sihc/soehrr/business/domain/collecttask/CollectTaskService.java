package kd.sihc.soehrr.business.domain.collecttask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soehrr.business.application.report.CollectTaskApplicationService;
import kd.sihc.soehrr.business.domain.report.ReportService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * 采集任务服务
 */
public class CollectTaskService {

    private static final CollectTaskService INSTANCE = new CollectTaskService();

    /** 采集任务 */
    public static final String COLLECT_TASK = "soehrr_collecttask";

    private final HRBaseServiceHelper collectTaskHelper = new HRBaseServiceHelper(COLLECT_TASK);

    private final HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper(FillTaskService.FILL_TASK);

    private final HRBaseServiceHelper reportHelper = new HRBaseServiceHelper(ReportService.REPORT);

    private final FillUnitPalnQueryService fillUnitPlanQueryService = new FillUnitPalnQueryService();

    public static CollectTaskService ins() {
        return INSTANCE;
    }

    /**
     * 发布采集任务：状态置为进行中（B），为每个填报对象的每个填报单位生成填报任务和报送单，
     * 填报单位方案中有被代填单位的，再为每个被代填单位生成代填任务
     */
    public void doPublishCollectTasks(DynamicObject[] collectTasks) {
        List<DynamicObject> fillTasks = new ArrayList<>();
        for (DynamicObject collectTask : collectTasks) {
            collectTask.set("status", "B");
            long disunitId = collectTask.getLong("disunit");
            long classifyId = collectTask.getLong("reportclassify");
            for (DynamicObject fillObj : collectTask.getDynamicObjectCollection("taskfillobjs")) {
                List<Long> unitIds = fillObj.getDynamicObjectCollection("fillunits").stream()
                        .map(unit -> unit.getLong("fbasedataid")).collect(Collectors.toList());
                Map<Long, DynamicObject> planEntries =
                        fillUnitPlanQueryService.queryInsteadunits(disunitId, classifyId, unitIds);
                for (DynamicObject unit : fillObj.getDynamicObjectCollection("fillunits")) {
                    DynamicObject fillTask = newFillTask(collectTask, fillObj, unit.get("fbasedataid"));
                    fillTasks.add(fillTask);
                    DynamicObject planEntry = planEntries.get(unit.getLong("fbasedataid"));
                    if (planEntry == null) {
                        continue;
                    }
                    for (DynamicObject insteadUnit : planEntry.getDynamicObjectCollection("insteadunit")) {
                        DynamicObject insteadTask = fillTaskHelper.generateEmptyDynamicObject();
                        HRDynamicObjectUtils.copy(fillTask, insteadTask);
                        insteadTask.set("billno", newBillNo(insteadTask));
                        insteadTask.set("isinsteadtask", true);
                        insteadTask.set("insteadunit", insteadUnit.get("fbasedataid"));
                        fillTasks.add(insteadTask);
                    }
                }
            }
        }
        collectTaskHelper.save(collectTasks);
        fillTaskHelper.save(fillTasks.toArray(new DynamicObject[0]));
        reportHelper.save(fillTasks.stream().map(this::newReport).toArray(DynamicObject[]::new));
    }

    /**
     * 填报任务归属到该采集任务（hatchsolution），未给填报任务时不处理
     */
    public void updateHatchsolution(long collectTaskId, Long fillTaskId) {
        DynamicObject fillTask = fillTaskId == null ? null : fillTaskHelper.loadSingle(fillTaskId);
        if (fillTask == null) {
            return;
        }
        fillTask.set("hatchsolution", collectTaskId);
        fillTaskHelper.update(new DynamicObject[] { fillTask });
    }

    /**
     * 当前用户是否可管理采集任务的下发单位
     */
    public boolean checkPerm(Long collectTaskId, String appId) {
        DynamicObject collectTask = collectTaskHelper.loadSingle(collectTaskId);
        if (collectTask == null) {
            return false;
        }
        AuthorizedOrgResult adminOrgs =
                new CollectTaskApplicationService().getUserAdminOrgs(COLLECT_TASK, "disunit", appId);
        return adminOrgs.isHasAllOrgPerm() || adminOrgs.getHasPermOrgs().contains(collectTask.getLong("disunit"));
    }

    private DynamicObject newFillTask(DynamicObject collectTask, DynamicObject fillObj, Object unit) {
        DynamicObject fillTask = fillTaskHelper.generateEmptyDynamicObject();
        fillTask.set("solution", collectTask.getLong("id"));
        fillTask.set("exeunit", unit);
        fillTask.set("rpttpl", fillObj.get("rpttpl"));
        fillTask.set("belongperiod", fillObj.get("belongperiod"));
        fillTask.set("year", collectTask.get("year"));
        fillTask.set("org", collectTask.get("org"));
        fillTask.set("disunit", collectTask.get("disunit"));
        fillTask.set("isinsteadtask", false);
        fillTask.set("billstatus", "A");
        fillTask.set("taskstatus", "A");
        fillTask.set("billno", newBillNo(fillTask));
        return fillTask;
    }

    private String newBillNo(DynamicObject fillTask) {
        return CodeRuleServiceHelper.getNumber(FillTaskService.FILL_TASK, fillTask, fillTask.getString("org"));
    }

    private DynamicObject newReport(DynamicObject fillTask) {
        DynamicObject report = reportHelper.generateEmptyDynamicObject();
        for (String key : new String[] { "year", "disunit", "exeunit", "belongperiod", "rpttpl", "solution",
                "isinsteadtask", "insteadunit" }) {
            report.set(key, fillTask.get(key));
        }
        report.set("filltask", fillTask.getLong("id"));
        report.set("reportstatus", "A");
        return report;
    }
}
