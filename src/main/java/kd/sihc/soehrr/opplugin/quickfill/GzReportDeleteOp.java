/*
 * Checks and follows up the deletion of detail data rows. Before the transaction, it loads the
 * fill task of the first row and refuses the delete unless the bill status is A, G or F, no
 * hatchsolution is set and fastfillstatus is not A or B. After the transaction, it deletes the
 * rows through GzReportService for the entity resolved from the row's type name. It then marks the
 * first referenced fill task as modified after filling.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.FillTaskService;
import kd.sihc.soehrr.business.domain.quickfill.GzReportService;
import kd.sihc.soehrr.business.queryservice.FillTaskQueryService;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.common.soess.SoessUtil;

/**
 * @description 明细数据删除插件
 */
public final class GzReportDeleteOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(GzReportDeleteOp.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        // filltask is loaded so both phases can read it from the rows.
        evt.getFieldKeys().add("filltask");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        if (HRObjectUtils.isEmpty(dataEntities)) {
            return;
        }
        // The first row's fill task decides the checks for the whole batch.
        DynamicObject firstData = dataEntities[0];
        Long fillTaskId = firstData.getLong("filltask");
        // Rows with no fill task skip every check and the delete proceeds.
        if (HRObjectUtils.isEmpty(fillTaskId) || (fillTaskId.longValue() == 0L)) {
            return;
        }
        FillTaskQueryService fillTaskQueryService = new FillTaskQueryService();
        DynamicObject fillTaskObj = fillTaskQueryService.queryFillTaskOrDetail(fillTaskId);
        String billStatus = fillTaskObj.getString("billstatus");
        boolean statusAllowed = HRStringUtils.equals(billStatus, "A")
                || HRStringUtils.equals(billStatus, "G")
                || HRStringUtils.equals(billStatus, "F");
        if (!statusAllowed) {
            throw new KDBizException(ResManager.loadKDString("当前数据填报任务状态已发生变化，不可操作。",
                    "GzReportExport_1", "sihc-soehrr-formplugin", new Object[0]));
        }
        Long hatchSolution = fillTaskObj.getLong("hatchsolution");
        // Any non-zero hatchsolution blocks maintenance of the detail data.
        if (hatchSolution != null && !hatchSolution.equals(0L)) {
            throw new KDBizException(ResManager.loadKDString("抱歉，当前填报单位已进行下发，不允许维护明细数据。",
                    "MaintainTalentDetailPlugin_7", "sihc-soehrr-formplugin", new Object[0]));
        }
        String fastFillStatus = fillTaskObj.getString("fastfillstatus");
        // Fast-fill status A or B blocks deletion with a message that detail data is still being
        // generated.
        if ("A".equals(fastFillStatus) || "B".equals(fastFillStatus)) {
            throw new KDBizException(ResManager.loadKDString("明细数据生成中，请稍后操作。",
                    "FillTaskListPlugin_36", "sihc-soehrr-formplugin", new Object[0]));
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        if (HRObjectUtils.isEmpty(dataEntities) || (dataEntities.length == 0)) {
            return;
        }
        GzReportService service = new GzReportService();
        // The first row's entity type name is mapped through getEntityByLayout, and the result
        // names the entity passed to the delete call.
        String entityId = dataEntities[0].getDataEntityType().getName();
        entityId = SoessUtil.getEntityByLayout(entityId);
        LOG.info("GzReportDeleteOp Entity Id : {}", entityId);
        // Primary keys of all rows are collected, so the service deletes the whole batch in one
        // call.
        Object[] ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getPkValue()).toArray();
        service.delete(ids, entityId);
        //删除后标记填报任务在填报后已修改
        boolean exist = false;
        long filltaskId = 0L;
        for (DynamicObject data : dataEntities) {
            // Picks the first row whose filltask does not read as the string "0", then stops
            // looking.
            if (!"0".equals(data.getString("filltask"))) {
                exist = true;
                filltaskId = data.getLong("filltask");
                break;
            }
        }
        // filltaskId must also be non-zero as a long, so rows whose filltask reads as 0 never
        // trigger the update.
        if (exist && (filltaskId != 0)) {
            LOG.info("SOEHRR GzReportDeleteOp endOperationTransaction");
            FillTaskService fillTaskService = ServiceFactory.getService(FillTaskService.class);
            // true marks the fill task as changed after filling.
            fillTaskService.updateIsModifyAfterFills(filltaskId, true);
        }
    }
}
