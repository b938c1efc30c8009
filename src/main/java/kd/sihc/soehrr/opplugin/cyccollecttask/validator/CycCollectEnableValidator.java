/*
 * Checks whether a cyclic collection task can be enabled, only for the enable and enablesave keys
 * and only for a single row; several rows are all refused. It checks that the user may administer
 * the task's publishing unit and that the report classification and message template are still
 * enabled and audited. Each fill object's template must be valid, cyclic and of the task's period
 * type, a fill-unit plan must exist, and with fast auto fill on, some fast-fill rule must exist.
 * Each failure adds an error to the one entity, and the later checks still run.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask.validator;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sdk.sihc.soehrr.common.internal.tools.HrrQfilterUtils;
import kd.sihc.soehrr.business.application.report.CollectTaskApplicationService;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.domain.rpttpl.RptTplService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * @description 循环任务启用校验器
 */
public class CycCollectEnableValidator extends AbstractValidator {

    /**
     * A new service instance is created for each validator instance.
     */
    private final CollectTaskApplicationService collectTaskApplicationService = new CollectTaskApplicationService();

    @Override
    public void validate() {

        if (!"enable".equals(getOperateKey()) && !"enablesave".equals(getOperateKey())) {
            return;
        }

        ExtendedDataEntity[] dataEntities = getDataEntities();
        // More than one row gets an error on every row and returns before any check runs.
        if (dataEntities.length > 1) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("仅支持单条数据操作。", "CycCollectTaskOp_0", "sihc-soehrr-opplugin"));
            }
            return;
        }

        DynamicObject cycCollectTask = dataEntities[0].getDataEntity();
        // The task's period type is compared with each report template's period type in step 3.
        DynamicObject cycPeriodType = cycCollectTask.getDynamicObject("cycperiodtype");

        // 发布单位权限校验
        String appNumber = getOption().getVariableValue("checkRightAppId", "soehrr");
        // appNumber is soehrr unless the caller set checkRightAppId in the option. The orgs
        // returned are those the user may administer for the disunit field of
        // soehrr_cyccollecttask.
        AuthorizedOrgResult authorizedOrgResult = collectTaskApplicationService
                .getUserAdminOrgs("soehrr_cyccollecttask", "disunit", appNumber);
        // 是否拥有所有权限
        boolean hasAllOrgPerm = authorizedOrgResult.isHasAllOrgPerm();
        // 权限范围内数据
        if (!hasAllOrgPerm) {
            List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
            // Example: permitted orgs [10, 20] and disunit.id 30 give the error, while disunit.id
            // 20 passes. A user with all-org permission skips the list entirely.
            if (!hasPermOrgs.contains(cycCollectTask.getLong("disunit.id"))) {
                String message = ResManager.loadKDString("发布单位无权限，请调整。", "CycCollectTaskValidator_2",
                        "sihc-soehrr-formplugin");
                addErrorMessage(dataEntities[0], message);
            }
        }

        // These two filters are reused by the classification, message template and template
        // queries, so a record that fails either one is treated as not found.
        QFilter enableFilter = HrrQfilterUtils.enable();
        QFilter statusFilter = HrrQfilterUtils.isAudit();

        // 1. 校验报表分类是否存在
        DynamicObject reportclassify = cycCollectTask.getDynamicObject("reportclassify");
        // 报表分类存在时校验
        if (reportclassify != null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soehrr_reportclassify");
            QFilter idFilter = new QFilter("id", QCP.equals, reportclassify.getLong("id"));
            DynamicObject dynamicObject = serviceHelper.loadOne("id",
                    new QFilter[] { idFilter, enableFilter, statusFilter });
            // A missing, disabled or unaudited classification all end here with the same message,
            // because loadOne matched no row under the three filters.
            if (dynamicObject == null) {
                String message = ResManager.loadKDString("未找到有效的报表分类。", "CycCollectTaskValidator_3",
                        "sihc-soehrr-formplugin");
                addErrorMessage(dataEntities[0], message);
            }
        }
        
        // 2. 消息模板校验
        DynamicObject msgtemplate = cycCollectTask.getDynamicObject("msgtemplate");
        // 消息模板存在时校验
        if (msgtemplate != null) {
            HRBaseServiceHelper msgTemplateService = new HRBaseServiceHelper("soebs_msgtemplate");
            QFilter idFilter = new QFilter("id", QCP.equals, msgtemplate.getLong("id"));
            DynamicObject msgTemplate = msgTemplateService.loadOne("id", new QFilter[]{idFilter, enableFilter, statusFilter});
            if (msgTemplate == null) {
                String message = ResManager.loadKDString("未找到有效的消息模板。",
                    "CycCollectTaskValidator_4", "sihc-soehrr-formplugin");
                addErrorMessage(dataEntities[0], message);
            }
        }

        // 3.填报对象
        DynamicObjectCollection taskfillobjs = cycCollectTask.getDynamicObjectCollection("taskfillobjs");
        // 查询所有报表模板
        List<Long> rptTplIds = taskfillobjs.stream().map(taskFill -> taskFill.getLong("rpttpl.id"))
                .collect(Collectors.toList());
        // An empty fill-object entry skips the whole template check, and no error is raised for
        // having no templates.
        if (rptTplIds.size() > 0) {
            QFilter idFilter = new QFilter("id", QCP.in, rptTplIds);
            DynamicObject[] queryTpls = RptTplService.getInstance().load("reportclassify,periodtype",
                    new QFilter[] { idFilter, enableFilter, statusFilter });

            // The map lets each entry row look up its loaded template by id; on a duplicate id,
            // the merge function keeps the later template.
            Map<Long, DynamicObject> rptTplDict = Arrays.stream(queryTpls).collect(
                    Collectors.toMap(tpl -> tpl.getLong("id"), tpl -> tpl, (k1, k2) -> k2));

            List<String> errorTplNames = Lists.newArrayListWithCapacity(16);
            List<String> changeCycTypeTplNames = Lists.newArrayListWithCapacity(16);
            for (DynamicObject taskfillobj : taskfillobjs) {
                long id = taskfillobj.getLong("rpttpl.id");
                // 判断在数据库中是否存在
                if (!rptTplDict.containsKey(id)) {
                    // Templates the query filtered out, whether deleted, disabled or unaudited,
                    // are absent from the map and are gathered as invalid names.
                    errorTplNames.add("“" + taskfillobj.getString("rpttpl.name") + "”");
                    continue;
                }
                // 判断非周期性分类
                DynamicObject rptTpl = rptTplDict.get(id);
                DynamicObject rptClassify = rptTpl.getDynamicObject("reportclassify");
                DynamicObject rptTplPeriodType = rptTpl.getDynamicObject("periodtype");
                boolean isCycRpt = rptClassify.getBoolean("iscycrpt");

                if (!isCycRpt) {
                    // A template whose classification is not cyclic goes into the period-changed
                    // group, and the period comparison is skipped for it.
                    changeCycTypeTplNames.add("“" + taskfillobj.getString("rpttpl.name") + "”");
                    continue;
                }
                // 判断周期性变化
                if (rptTplPeriodType.getLong("id") != cycPeriodType.getLong("id")) {
                    // Example: a task period type id of 5 and a template period type id of 7 add
                    // the name, while equal ids pass.
                    changeCycTypeTplNames.add("“" + taskfillobj.getString("rpttpl.name") + "”");
                }
            }
            // 输出错误
            if (errorTplNames.size() > 0) {
                // Names are wrapped in quotes and joined with the Chinese enumeration comma, so
                // templates A and B give one message that lists “A”、“B”.
                String message = ResManager.loadKDString("报表模板%s已失效。", "CycCollectTaskValidator_5",
                        "sihc-soehrr-formplugin", String.join("、", errorTplNames.toArray(new String[0])));
                addErrorMessage(dataEntities[0], message);
            }
            if (changeCycTypeTplNames.size() > 0) {
                String message = ResManager.loadKDString("报表模板%s周期性发生变化，请调整。", "CycCollectTaskValidator_6",
                        "sihc-soehrr-formplugin", String.join("、", changeCycTypeTplNames.toArray(new String[0])));
                addErrorMessage(dataEntities[0], message);
            }
        }
        // 4.有效填报单位方案
        if (reportclassify != null) {
            // Plans are looked up by the task's publishing unit and classification, and an empty
            // array means none apply. A task with no classification skips this check.
            FillUnitPalnQueryService fillUnitPlanQueryService = new FillUnitPalnQueryService();
            DynamicObject[] dynamicObjects = fillUnitPlanQueryService.queryFillUnitPlanByRptcls(
                    cycCollectTask.getLong("disunit.id"), reportclassify.getLong("id"));
            if (dynamicObjects.length == 0) {
                String message = ResManager.loadKDString("未找到有效的填报单位方案。",
                        "CycCollectTaskValidator_7", "sihc-soehrr-formplugin");
                addErrorMessage(dataEntities[0], message);
            }
        }

        // 5.判断快速填报规则
        if (cycCollectTask.getBoolean("isfastautofill")) {
            // The entry collection is read again from the task, so the fast-fill check also covers
            // templates already reported invalid above.
            validateFastAutoFill(cycCollectTask.getDynamicObjectCollection("taskfillobjs"));
        }
    }

    /**
     * 校验快速填报规则相关逻辑
     * 
     * @param taskFillObjEntry
     */
    private void validateFastAutoFill(final DynamicObjectCollection taskFillObjEntry) {
        // 获取所有的报表模版id
        List<Long> rptTplIds = taskFillObjEntry.stream().map(taskFill -> taskFill.getLong("rpttpl.id"))
                .collect(Collectors.toList());
        // 获取所有的当前模版
        DynamicObject[] queryRptTpls = RptTplService.getInstance().queryNowEntryEntityByIds(null, rptTplIds);
        // 遍历所有的当前模版-》》找到最新的模版Entry的id集合
        List<Long> rptTplEntryNewVersionIds = Lists.newArrayListWithExpectedSize(10);
        // For each current template, only the id of its newest version entry is kept, so rules set
        // on older versions are not found.
        for (DynamicObject queryRptTpl : queryRptTpls) {
            DynamicObject newVersionEntry = RptTplService.getInstance().getNewVersionEntry(queryRptTpl);
            rptTplEntryNewVersionIds.add(newVersionEntry.getLong("id"));
        }
        // 查询是否有快速规则配置
        DynamicObject[] rapidAccesses = RapidAccessService.ins().loadByRptEntryIds(rptTplEntryNewVersionIds);
        // The error fires only when none of the templates has a rule, so a single template with a
        // rule is enough for the whole task to pass.
        if (HRArrayUtils.isEmpty(rapidAccesses)) {
            addErrorMessage(getDataEntities()[0],
                    ResManager.loadKDString(
                            "检测到当前报表均未进行“快速填报规则设置”，请配置报表模板或关闭“快速填报”。",
                            "CycCollectTaskValidator_1", "sihc-soehrr-formplugin"));
        }
    }

}
