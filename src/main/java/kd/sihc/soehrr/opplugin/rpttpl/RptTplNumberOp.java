/*
 * Validates report templates for every operation this plugin is bound to. The number is checked
 * first for Chinese text and calculator symbols, since the error text says numbers become
 * worksheet names and cross-sheet references; the message differs by whether a coding rule exists
 * for the entity type. Only a number that passes reaches the operation checks. Submit needs the
 * template's sample locked, and disable is refused while pending fill tasks or enabled cyclic
 * collection schemes use the template.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.cyccollecttask.CycCollService;
import kd.sihc.soehrr.business.domain.report.ReportService;
import kd.sihc.soehrr.business.servicehelper.ServiceFactory;
import kd.sihc.soehrr.common.utils.SoeHrrPageUtils;

public final class RptTplNumberOp extends HRDataBaseOp {

    /**
     * Fetched once per plugin instance from ServiceFactory and used only by the disable check.
     */
    private CycCollService cycCollService = ServiceFactory.getService(CycCollService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // islocksample is read by the submit check in the validator.
        args.getFieldKeys().add("islocksample");
    	args.getFieldKeys().add("isnewversion");
    	args.getFieldKeys().add("isnowedit");
    	args.getFieldKeys().add("json_tag");
		args.getFieldKeys().add("collecttype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                String operateKey = this.getOperateKey();
                for(ExtendedDataEntity extendedDataEntity : this.dataEntities){
                    DynamicObject rptTpl = extendedDataEntity.getDataEntity();
                    String number = rptTpl.getString("number");
                    boolean hasCalculator = SoeHrrPageUtils.hasCalculator(number);
                    boolean hasChinese = SoeHrrPageUtils.hasChinese(number);
                    // A failing number yields only the number error; the submit and disable checks
                    // are skipped for that record.
                    if (hasCalculator || hasChinese) {
                        //已配置编码规则时提示调整编码规则，否则提示重新录入
                        boolean exist = CodeRuleServiceHelper.isExist(rptTpl.getDataEntityType().getName(), rptTpl, null);
                        if (exist) {
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!()^&。请联系管理员调整编码规则。", "RptTplNumberOp_0", "sihc-soehrr-opplugin"));
                        } else {
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!()^&。请重新录入。", "RptTplNumberOp_1", "sihc-soehrr-opplugin"));
                        }
                    } else {
                        if(HRStringUtils.equals(operateKey,"submit")){
                            boolean isLock = rptTpl.getBoolean("islocksample");
                            // A false flag blocks the submit, and the message asks the user to
                            // save the report area and rules first.
                            if(!isLock){
                                addErrorMessage(extendedDataEntity, ResManager.loadKDString("请保存报表区域及规则后再提交。", "RptTplNumberOp_2", "sihc-soehrr-opplugin"));
                            }
                        }else if ("disable".equals(operateKey)) {
                            // Both lookups take a one-element list, so each template being
                            // disabled costs two queries.
                            List<Long> rptTplIds = Collections.singletonList(rptTpl.getLong("id"));
                            List<DynamicObject> fillTasks = ReportService.ins().queryBeRunByRptTpl(rptTplIds);
                            DynamicObject[] cycCollSchemas = cycCollService.queryEnableByRptTplIds(rptTplIds);
                            // Either kind of reference alone blocks disabling; the message is
                            // loaded from the formplugin resource bundle under a list-plugin key.
                            if (HRCollUtil.isNotEmpty(fillTasks) || HRArrayUtils.isNotEmpty(cycCollSchemas)){
                                String msg = ResManager.loadKDString("已有待生效的数据填报任务或已启用的周期采集方案引用该模板，请检查任务或方案配置。", "RptTplListPlugin_1",
                                        "sihc-soehrr-formplugin");
                                addErrorMessage(extendedDataEntity, msg);
                            }
                        }
                    }
                }
            }
        });
    }
}
