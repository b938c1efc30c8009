/*
 * After a save or submit, re-syncs the preset flag on the rapid-access report plans tied to each
 * saved record. Every plan found for the record is cleared, then the plan whose id equals the
 * record's report reference is flagged again. The report field is added in onPreparePropertys so
 * that it is loaded when endOperationTransaction reads it, and plans are read and written through
 * CommonRepository under soebs_reportplan.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.common.enums.ReportTypeEnum;

public final class DataStrategyOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Without this key the report reference would not be loaded onto the data entities, and
        // the later lookup would see it as empty.
        args.getFieldKeys().add("report");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        String operationKey = evt.getOperationKey();
        if (HRStringUtils.equals(operationKey, "save") || HRStringUtils.equals(operationKey, "submit")) {
            DynamicObject[] dataEntities = evt.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                //查询填报方案
                QFilter planFilter = ReportPlanDomainService.getPlanFilter(ReportTypeEnum.REPORTRAPIDACCESS.getType(), dataEntity.getLong("id"));
                List<DynamicObject> reportPlanList = CommonRepository.selectByFilter(planFilter.toArray(), "soebs_reportplan");
                // Clearing every plan first leaves at most one plan flagged; when the report is
                // empty, every plan stays false.
                reportPlanList.forEach(userPlan -> userPlan.set("issyspreset", Boolean.FALSE));
                DynamicObject report = dataEntity.getDynamicObject("report");
                if(!HRObjectUtils.isEmpty(report)){
                    Long reportId = report.getLong("id");
                    // Only the first plan with a matching id is flagged; if none matches, all
                    // remain cleared but are still written back.
                    reportPlanList.stream()
                            .filter(userPlan -> reportId.equals(userPlan.getLong("id")))
                            .findFirst().ifPresent(userPlan -> userPlan.set("issyspreset", Boolean.TRUE));
                }
                // 修改 预置方案
                CommonRepository.update(reportPlanList.toArray(new DynamicObject[0]), "soebs_reportplan");
            }
        }
    }
}
