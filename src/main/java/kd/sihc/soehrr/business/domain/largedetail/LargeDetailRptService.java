package kd.sihc.soehrr.business.domain.largedetail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soehrr.business.domain.report.ReportService;

/**
 * description: 明细填报报表服务
 */
public class LargeDetailRptService {

    /**
     * 将填报任务的文件分录复制到其报表的文件分录（替换原有分录）
     *
     * @param fillTask 明细填报任务
     */
    public void copyFillTaskFileForReport(DynamicObject fillTask) {
        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper(ReportService.REPORT);
        DynamicObject[] reports = reportHelper.query("entryentity", new QFilter("filltask", "=", fillTask.getLong("id")).toArray());
        for (DynamicObject report : reports) {
            DynamicObjectCollection files = report.getDynamicObjectCollection("entryentity");
            files.clear();
            fillTask.getDynamicObjectCollection("entryentity").forEach(file -> HRDynamicObjectUtils.copy(file, files.addNew()));
        }
        reportHelper.save(reports);
    }
}
