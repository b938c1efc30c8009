package kd.sihc.soehrr.business.domain.collecttask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 汇总数据（总表任务）领域服务
 */
public class SumTaskService {

    /** 汇总数据 */
    private static final String SUM_REPORT = "soehrr_sumreport";

    /** 采集任务的上报数据记录 */
    private static final String REPORT_DATA_REC = "soehrr_reportdatarec";

    private static final SumTaskService INSTANCE = new SumTaskService();

    private final HRBaseServiceHelper sumReportHelper = new HRBaseServiceHelper(SUM_REPORT);

    public static SumTaskService ins() {
        return INSTANCE;
    }

    /**
     * 为每个采集任务的已上报填报任务各保存一条上报数据记录（替换该采集任务原有记录）
     *
     * @param collectTaskIds 采集任务ID
     */
    public void saveReportDataRecsOfCollect(List<Long> collectTaskIds) {
        HRBaseServiceHelper recHelper = new HRBaseServiceHelper(REPORT_DATA_REC);
        recHelper.deleteByFilter(new QFilter("collecttask", "in", collectTaskIds).toArray());
        DynamicObject[] fillTasks = new HRBaseServiceHelper(FillTaskService.FILL_TASK).query("solution,reportcontent_tag",
                new QFilter("solution", "in", collectTaskIds).and("billstatus", "=", "C").toArray());
        List<DynamicObject> recs = new ArrayList<>(fillTasks.length);
        for (DynamicObject fillTask : fillTasks) {
            DynamicObject rec = recHelper.generateEmptyDynamicObject();
            rec.set("collecttask", fillTask.getLong("solution"));
            rec.set("filltask", fillTask.getLong("id"));
            rec.set("reportcontent_tag", fillTask.getString("reportcontent_tag"));
            recs.add(rec);
        }
        recHelper.save(recs.toArray(new DynamicObject[0]));
    }

    /**
     * 设为其采集任务的最终版本，同一采集任务的其他汇总数据不再是最终版本
     */
    public void setSumFinalVersion(long sumId) {
        DynamicObject sumReport = sumReportHelper.loadSingle(sumId);
        if (sumReport == null) {
            return;
        }
        DynamicObject[] sumReports = sumReportHelper.query("isfinalversion",
                new QFilter("collecttask", "=", sumReport.getLong("collecttask")).toArray());
        Arrays.stream(sumReports).forEach(sum -> sum.set("isfinalversion", sum.getLong("id") == sumId));
        sumReportHelper.update(sumReports);
    }

    /**
     * 填报任务被打回：包含该任务的汇总数据失效
     */
    public void invalidSumVersOfRepulse(DynamicObject fillTask) {
        DynamicObject[] sumReports = sumReportHelper.query("sumstatus",
                new QFilter("entryentity.filltask", "=", fillTask.getLong("id")).toArray());
        Arrays.stream(sumReports).forEach(sum -> sum.set("sumstatus", "1"));
        sumReportHelper.update(sumReports);
    }

    /**
     * 加载汇总数据，采集任务引用换为库中的采集任务（可读取其当前状态）
     */
    public DynamicObject loadSingle(Object pk) {
        DynamicObject sumReport = sumReportHelper.loadSingle(pk);
        if (sumReport != null) {
            DynamicObject collectTask = new HRBaseServiceHelper(CollectTaskService.COLLECT_TASK).loadSingle(sumReport.getLong("collecttask"));
            if (collectTask != null) {
                sumReport.set("collecttask", collectTask);
            }
        }
        return sumReport;
    }
}
