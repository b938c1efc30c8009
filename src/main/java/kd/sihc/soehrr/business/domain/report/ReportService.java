package kd.sihc.soehrr.business.domain.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.business.internal.SpreadJsonHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;

/**
 * 报送单服务。报送单 soehrr_report 的 reportstatus：A 待报送，B 已报送，C 已确认（任务完成），
 * E 已终止；报表快照 soehrr_rptsnapshot 每个页签一行（filltask, sheetname, content）
 */
public class ReportService {

    /** 报送单 */
    public static final String REPORT = "soehrr_report";

    private static final ReportService INSTANCE = new ReportService();

    private static final String STATUS_FINISH = "C";

    private static final String STATUS_STOP = "E";

    private final HRBaseServiceHelper reportHelper = new HRBaseServiceHelper(REPORT);

    private final HRBaseServiceHelper snapshotHelper = new HRBaseServiceHelper("soehrr_rptsnapshot");

    private final HRBaseServiceHelper fillTaskHelper = new HRBaseServiceHelper(FillTaskService.FILL_TASK);

    public static ReportService ins() {
        return INSTANCE;
    }

    /**
     * 更新填报任务的报送单状态
     */
    public void updateFillTaskReportStatus(long fillTaskId, String reportStatus) {
        updateStatus(new QFilter("filltask", QCP.equals, fillTaskId), reportStatus);
    }

    /**
     * 任务完成：这些采集任务的报送单置为已确认
     */
    public void updateReportStatusToFinish(List<Long> collectTaskIds) {
        updateStatus(new QFilter("solution", QCP.in, collectTaskIds), STATUS_FINISH);
    }

    /**
     * 任务终止：这些采集任务未确认的报送单置为已终止，已确认的保持不变
     */
    public void updateReportStatusToStop(List<Long> collectTaskIds) {
        updateStatus(new QFilter("solution", QCP.in, collectTaskIds).and("reportstatus", QCP.not_equals, STATUS_FINISH),
                STATUS_STOP);
    }

    /**
     * 报表内容按页签拆为快照行，替换该填报任务原有的快照
     */
    public void splitSpreadJson2Rpt(long fillTaskId, String compressedJson) {
        snapshotHelper.deleteByFilter(new QFilter("filltask", QCP.equals, fillTaskId).toArray());
        JSONObject sheets = SpreadJsonHelper.getSpreadJsonByUncompress(compressedJson).getJSONObject("sheets");
        if (sheets == null) {
            return;
        }
        List<DynamicObject> snapshots = new ArrayList<>(sheets.size());
        for (Map.Entry<String, Object> sheet : sheets.entrySet()) {
            DynamicObject snapshot = snapshotHelper.generateEmptyDynamicObject();
            snapshot.set("filltask", fillTaskId);
            snapshot.set("sheetname", sheet.getKey());
            snapshot.set("content", JSONObject.toJSONString(sheet.getValue()));
            snapshots.add(snapshot);
        }
        snapshotHelper.save(snapshots.toArray(new DynamicObject[0]));
    }

    /**
     * 引用这些报表模板、尚未生效（未上报，billstatus 非 C）的填报任务
     */
    public List<DynamicObject> queryBeRunByRptTpl(List<Long> rptTplIds) {
        QFilter filter = new QFilter("rpttpl", QCP.in, rptTplIds).and("billstatus", QCP.not_equals, "C");
        return Arrays.asList(fillTaskHelper.query("id", filter.toArray()));
    }

    private void updateStatus(QFilter filter, String reportStatus) {
        DynamicObject[] reports = reportHelper.query("reportstatus", filter.toArray());
        for (DynamicObject report : reports) {
            report.set("reportstatus", reportStatus);
        }
        reportHelper.update(reports);
    }
}
