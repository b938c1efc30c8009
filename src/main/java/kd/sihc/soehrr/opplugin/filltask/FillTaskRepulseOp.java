/*
 * Sends fill tasks back. For every task whose reporttype is not "1", the marks are stripped from
 * the compressed report content and the result becomes the working content. Every task then has
 * its report status set to A and its summary task versions rolled back. Afterwards submittime is
 * cleared on all tasks, the batch is saved through FillTaskService, and each task's data
 * collection report status is synced to C.
 */
package kd.sihc.soehrr.opplugin.filltask;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soehrr.business.internal.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.internal.tools.GzipTools;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.business.domain.collecttask.AnnotationHelper;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.business.domain.quickfill.GZXCDataUpdateService;
import kd.sihc.soehrr.business.domain.report.ReportService;

/**
 * description: 填报任务打回
 */
public final class FillTaskRepulseOp extends HRDataBaseOp {

    private static final ReportService REPORT_SERVICE = ServiceFactory.getService(ReportService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("submittime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] tasks = args.getDataEntities();
        for (DynamicObject task : tasks) {
            // 历史数据可能无reporttype字段,需先判断；非"1"类型的报表需处理打回逻辑
            if (!task.containsProperty("reporttype") || !"1".equals(task.getString("reporttype"))) {
                String compressJson = task.getString("reportcontent_tag");
                // 报表数据移除批注
                JSONObject spreadJsonByUncompress = SpreadJsonHelper.getSpreadJsonByUncompress(compressJson);
                AnnotationHelper.deleteMark(spreadJsonByUncompress);
                task.set("trepcontent_tag", GzipTools.compressJson(spreadJsonByUncompress.toJSONString()));
            }
            // 更新上报任务报表状态
            REPORT_SERVICE.updateFillTaskReportStatus(task.getLong("id"), "A");
            // 填报任务被打回时，回退对应总表任务的版本
            SumTaskService.ins().invalidSumVersOfRepulse(task);
        }
        // Cleared after the loop and before the save below, so the save writes a null submittime
        // for every task.
        Arrays.stream(tasks).forEach(task -> task.set("submittime", null));
        FillTaskService fillTaskService = new FillTaskService();
        fillTaskService.updateFillTask(tasks);
        //修改数据收集表中报表状态
        GZXCDataUpdateService statusService = new GZXCDataUpdateService();
        for (DynamicObject task : tasks) {
            statusService.syncReportStatus(task.getLong("id"), "C");
        }
    }
}
