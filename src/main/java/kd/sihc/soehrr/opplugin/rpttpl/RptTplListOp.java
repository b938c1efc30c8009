/*
 * Runs list-level work for report templates inside the operation transaction. An audit started
 * from the list (option modeltypeforwf equals list) rebuilds each template's current edit entry
 * and then copies the new version into the edit version. A delete builds cache records for the
 * deleted primary keys and hands them to the service for removal. Any other operation key does
 * nothing.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.sihc.soehrr.common.model.ReportCacheDto;
import kd.sihc.soehrr.business.domain.rpttpl.RptTplService;

/**
 * 报表定义列表
 */
public final class RptTplListOp extends HRDataBaseOp {

    private final RptTplService rptTplService = RptTplService.getInstance();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        String modelTypeForWf = getOption().getVariableValue("modeltypeforwf");
        if (HRStringUtils.equals(evt.getOperationKey(),"audit")
                && HRStringUtils.equals("list",modelTypeForWf)) {
            List<Long> rptTplIds = Arrays.stream(evt.getDataEntities())
                    .map(dy -> dy.getLong("id")).collect(Collectors.toList());
            DynamicObject[] rptTpls = RptTplService.getInstance().queryNowEntryEntityByIds("json_tag",
                    rptTplIds);
            // No templates with a current entry means there is nothing to rebuild or copy.
            if (HRArrayUtils.isEmpty(rptTpls)) {
                return;
            }
            for (DynamicObject rptTpl : rptTpls) {
                rptTplService.newNowEditEntry(rptTpl);
            }
            // Runs once for the whole batch, after every template has had its new current entry
            // built in the loop.
            rptTplService.copyNewToEditVersion(rptTpls);
        } else if (HRStringUtils.equals(evt.getOperationKey(), "delete")) {
            Object[] primaryKeyValues = Arrays.stream(evt.getDataEntities())
                    .map(DataEntityBase::getPkValue).toArray();
            List<ReportCacheDto> reportCacheDtos = rptTplService.setCacheDtosDeleteByIds(primaryKeyValues);
            rptTplService.deleteRptTplDtos(reportCacheDtos);
        }
    }



    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {

    }
}
