/*
 * Before the save transaction, removes the rapid-access configurations whose ids arrive in the
 * pengdingIds option. The report templates they point to are reset to status A with a fresh modify
 * time, the configurations are deleted, and the matching reverse-check rows are removed. When the
 * option is absent, nothing runs.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.domain.reversecheck.ReverseCheckService;
import kd.sihc.soehrr.business.domain.rpttpl.RptTplService;

public final class RptClassifySaveOp extends HRDataBaseOp{


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if(!operateOption.containsVariable("pengdingIds")){
            return;
        }
        // 上报快捷录入方案配置ID
        String pendingIds = operateOption.getVariableValue("pengdingIds");
        // The value is a comma-separated id list; an empty item or non-numeric text makes
        // Long.parseLong throw below.
        String[] pendingIdArray = pendingIds.split(",");

        List<Long> pendingLongIds = Arrays.stream(pendingIdArray).map(Long::parseLong).collect(Collectors.toList());
        // 查询出上报快捷录入方案
        DynamicObject[] rapids = RapidAccessService.ins().query("reportconfid,repentryid",
                new QFilter("id","in",pendingLongIds).toArray());
        // 查询出所有的上报模板
        List<Long> rptIds = Arrays.stream(rapids).map(item -> item.getLong("reportconfid.id")).collect(Collectors.toList());
        // 将上报模板状态置为A，修改时间改为当前系统时间
        DynamicObject[] rptDyns = RptTplService.getInstance().query("status,modifytime", new QFilter("id", "in", rptIds).toArray());
        for (DynamicObject rptDyn : rptDyns) {
            rptDyn.set("status", "A");
            rptDyn.set("modifytime", new Date());
        }
        // 批量修改上报模板状态
        RptTplService.getInstance().update(rptDyns);
        // 删除上报快捷录入方案
        RapidAccessService.ins().delete(pendingIdArray);
        // Entry ids come from the records read before the delete, so they are still usable after
        // those rows are gone.
        List<Long> repentryids = Arrays.stream(rapids).map(item -> item.getLong("repentryid")).collect(Collectors.toList());
        // 删除反查信息
        ReverseCheckService.ins().deleteByFilter(new QFilter("reportconfid", "in", rptIds).
                and("repentryid","in",repentryids).toArray());
    }
}
