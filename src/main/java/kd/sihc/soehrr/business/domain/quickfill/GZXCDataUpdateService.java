package kd.sihc.soehrr.business.domain.quickfill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 数据收集表报送状态同步
 */
public class GZXCDataUpdateService {

    private static final HRBaseServiceHelper GZXC_DATA_HELPER = new HRBaseServiceHelper("soehrr_gzxcdata");

    /**
     * 同步一个填报任务的数据收集行
     */
    public void syncReportStatus(long fillTaskId, String reportStatus) {
        update(new QFilter("filltask", QCP.equals, fillTaskId), reportStatus);
    }

    /**
     * 同步这些采集任务的数据收集行
     */
    public void syncReportStatusByCollectTask(List<String> collectTaskIds, String reportStatus) {
        List<Long> ids = collectTaskIds.stream().map(Long::valueOf).collect(Collectors.toList());
        update(new QFilter("collecttask", QCP.in, ids), reportStatus);
    }

    /**
     * 同步这些填报任务的数据收集行
     */
    public void syncReportStatusByFilltasks(DynamicObject[] fillTasks, String reportStatus) {
        List<Long> ids = Arrays.stream(fillTasks).map(task -> task.getLong("id")).collect(Collectors.toList());
        update(new QFilter("filltask", QCP.in, ids), reportStatus);
    }

    private void update(QFilter filter, String reportStatus) {
        DynamicObject[] rows = GZXC_DATA_HELPER.query("reportstatus", filter.toArray());
        for (DynamicObject row : rows) {
            row.set("reportstatus", reportStatus);
        }
        GZXC_DATA_HELPER.update(rows);
    }
}
