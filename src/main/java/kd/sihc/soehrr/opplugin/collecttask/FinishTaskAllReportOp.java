/*
 * Finishes collect tasks inside the operation transaction. It gathers every entity id, marks their
 * reports finished, and saves their collected data records. It then syncs the report status "F"
 * for the same ids, passed as strings.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.business.domain.quickfill.GZXCDataUpdateService;
import kd.sihc.soehrr.business.domain.report.ReportService;

/**
 * 可编辑提报数据记录-主动完成任务
 *
 */
public final class FinishTaskAllReportOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // 更新报送单数据状态
        List<Long> ids = new ArrayList<>(args.getDataEntities().length);
        // The ids keep the order of the data entities.
        Arrays.asList(args.getDataEntities()).forEach(entity -> ids.add(entity.getLong("id")));
        ReportService.ins().updateReportStatusToFinish(ids);
        // 保存收集数据
        SumTaskService.ins().saveReportDataRecsOfCollect(ids);
        // 同步更新报送状态
        if (ids.size() > 0) {
            new GZXCDataUpdateService().syncReportStatusByCollectTask(
                    ids.stream().map(String::valueOf).collect(Collectors.toList()),
                    "F");
        }
    }
}
