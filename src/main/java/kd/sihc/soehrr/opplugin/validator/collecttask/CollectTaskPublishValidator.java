/*
 * Checks whether a collect task may be published, in a fixed order. First its status must be "A".
 * Then its fill start date must not lie before today. Then, for issue levels other than "1" with a
 * periodic report classification, no unconfirmed report may already exist for the same unit,
 * period and template. Last, a quick-fill task needs at least one rapid-fill solution and a single
 * shared data end date. Each stage ends the task's checks early on failure, so later checks add no
 * messages. Every data entity is examined, and each error is attached to its own entity.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soehrr.common.model.RapidAccessDto;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * 采集任务发布前操作校验
 */
public class CollectTaskPublishValidator extends AbstractValidator {
    /**
     * Reads existing "soehrr_report" rows that might clash with the reports this publication would
     * create.
     */
    private final HRBaseServiceHelper soehrrReport = new HRBaseServiceHelper("soehrr_report");
    /**
     * Used only when the passed entity looks partially loaded, to reload the whole task by id.
     */
    private final HRBaseServiceHelper soehrrCollecttask = new HRBaseServiceHelper("soehrr_collecttask");
    private final static Log LOG = LogFactory.getLog(CollectTaskPublishValidator.class);

    /**
     * Supplies fill plans keyed by execution unit id. validateUnique uses them to find instead-fill
     * units.
     */
    private final FillUnitPalnQueryService FILL_UNIT_PLAN_QUERY_SERVICE = new FillUnitPalnQueryService();

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject collectTaskInfo;
            // A non-empty ifinform is taken to mean every field is loaded. Otherwise the task is
            // reloaded so that status, exeunits and taskfillobjs are present.
            if (!HRStringUtils.isEmpty(dataEntity.getString("ifinform"))) {
                collectTaskInfo = dataEntity;
            } else {
                //字段未加载完整时重新查询采集任务
                collectTaskInfo = soehrrCollecttask.loadDynamicObject(new QFilter("id", "=", dataEntity.getLong("id")));
            }
            DynamicObjectCollection exeUnits = collectTaskInfo.getDynamicObjectCollection("exeunits");

            //仅“待发布”的采集任务才可以发布
            if (!"A".equals(collectTaskInfo.getString("status"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u4ec5\u201c\u5f85\u53d1\u5e03\u201d\u7684\u91c7\u96c6\u4efb\u52a1\u5141\u8bb8\u53d1\u5e03\u3002",
                        "CollectTaskPublishValidator_0", "sihc-soehrr-opplugin", new Object[0]));
                continue;
            }
            // This date check reads starttime from the possibly reloaded collectTaskInfo.
            if(!this.checkFillStartDateBeforeNow(extendedDataEntity, collectTaskInfo)){
                continue;
            }
            DynamicObjectCollection taskFillObjEntry = collectTaskInfo.getDynamicObjectCollection("taskfillobjs");
            // The level compares as a string, so only the exact value "1" skips the duplicate check.
            String issueFillUnitLevel = collectTaskInfo.getString("issuefillunitlevel");
            //发布对象层级为“1”时不校验重复发布
            if (!"1".equals(issueFillUnitLevel)) {
                DynamicObject rptClass = collectTaskInfo.getDynamicObject("reportclassify");
                //没有报表分类时不进行校验
                if(rptClass==null){
                    // Going on to the next task here also skips the quick-fill checks, not just the
                    // duplicate check.
                    continue;
                }
                // Non-periodic classifications skip the clash search and go straight to the quick-fill
                // checks.
                boolean isCycrpt = rptClass.getBoolean("iscycrpt");
                //报表分类为周期性进行校验
                if(isCycrpt) {
                    //校验结果状态,true:通过校验,false:未通过校验
                    boolean isPass = true;
                    // The dispatching unit both narrows the report query and scopes the fill plan
                    // lookup.
                    long disUnitId = collectTaskInfo.getLong("disunit_id");
                    // The ids of the units referenced by exeunits become the keys the fill plan map is
                    // built for.
                    List<Long> unitIds = exeUnits.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());

                    //查询同一年度、同一下发单位下未确认的报表
                    QFilter filter = new QFilter("year", "=",
                            collectTaskInfo.getString("year")).and("reportstatus", "!=", "C")
                            .and("disunit", "=", disUnitId);
                    // Reports in status "C" are left out. Every other report of the same year and
                    // dispatching unit is a candidate clash. The array is loaded once and reused for
                    // every entry.
                    DynamicObject[] reportInfo = soehrrReport.loadDynamicObjectArray(filter.toArray());
                    //查询填报计划
                    Map<Long, DynamicObject> collectTaskPlan = this.FILL_UNIT_PLAN_QUERY_SERVICE.queryInsteadunits(disUnitId, rptClass.getLong("id"), unitIds);
                    // Every entry is checked even after a failure, so all clashes are reported in one
                    // pass.
                    for (DynamicObject entryInfo : taskFillObjEntry) {
                        //校验是否可以发布此任务
                        boolean entryPass = this.validateUnique(extendedDataEntity, entryInfo, reportInfo, collectTaskPlan);
                        // validateUnique is called on its own line, so it runs for every entry. Only its
                        // result is combined into isPass.
                        isPass = entryPass && isPass;
                    }
                    if (!isPass) {
                        // A clash ends this task's validation before the quick-fill checks.
                        continue;
                    }
                }
            }
            //快速填报逻辑
            if (collectTaskInfo.getBoolean("isfastautofill")) {
                // This point is reached only when no earlier stage ended this task's checks.
                validateFastAutoFill(extendedDataEntity, taskFillObjEntry);
            }
        }
    }

    /**
     * 发布前避免“填报开始日期”早于“当前日期”校验
     * @return 校验是否通过
     */
    private boolean checkFillStartDateBeforeNow(ExtendedDataEntity extendedDataEntity, DynamicObject collectTaskInfo) {
        Date startTime = collectTaskInfo.getDate("starttime");
        // A missing start date leaves nothing to compare, so the later checks still run.
        if (startTime == null) {
            return true;
        }
        Date nowDate = HRDateTimeUtils.getNowDate();
        try {
            // Truncating to "yyyy-MM-dd" compares the start as midnight of its day against
            // nowDate. A start on an earlier day therefore always fails.
            startTime = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(startTime, "yyyy-MM-dd"));
            if (startTime.before(nowDate)) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("\u201c\u586b\u62a5\u5f00\u59cb\u65e5\u671f\u201d\u5e94\u8be5\u665a\u4e8e\u7b49\u4e8e\u201c\u5f53\u524d\u65e5\u671f\u201d\uff0c\u8bf7\u8c03\u6574\u3002", "CollectTaskPlugin_30", "sihc-soehrr-formplugin", new Object[0]));
                return false;
            }
        } catch (ParseException ex) {
            LOG.error("checkFillStartDateBeforeNow Parse Date Fail", ex);
            // Unlike the other failures, a parse failure aborts the whole operation with an
            // exception instead of adding a validation error.
            throw new KDBizException(ResManager.loadKDString("\u65e5\u671f\u8f6c\u6362\u5f02\u5e38\u3002", "CollectTaskFormService_date1", "sihc-soehrr-business", new Object[0]));
        }
        return true;
    }

    /**
     * 校验是否可以发布此任务
     */
    private boolean validateUnique(ExtendedDataEntity extendedDataEntity, DynamicObject entryInfo, DynamicObject[] reportInfo, Map<Long, DynamicObject> fillPlan) {
        // Compares each fill unit of one entry with every candidate report. One entry can add
        // several messages, and the method returns false as soon as any message has been added.
        boolean isPass = true;
        //获取填报对象
        DynamicObjectCollection fillUnits = entryInfo.getDynamicObjectCollection("fillunits");
        for (DynamicObject fillUnit : fillUnits) {
            //与同一单位的同一个报表的同一个时间段已发布，状态都不是“已确认”，不能重复发布
            for (DynamicObject report : reportInfo) {
                //同一单位的同一报表的同一期间
                if ((report.getLong("exeunit_id") == fillUnit.getLong("fbasedataid_id"))
                        && (report.getLong("belongperiod_id") == entryInfo.getLong("belongperiod_id"))
                        && (entryInfo.getLong("rpttpl_id") == report.getLong("rpttpl_id"))) {
                    // A report with the same unit, period and template is a direct clash, unless
                    // this unit has a fill plan and the report is an instead-fill task. In that
                    // case only instead units of the plan that match the report's insteadunit
                    // produce errors, and a match on none passes.
                    if ((fillPlan.get(fillUnit.getLong("fbasedataid_id")) != null)
                            && (report.getBoolean("isinsteadtask"))) {
                        // The period and template tests inside this loop repeat the outer ones, so
                        // here only the insteadunit id decides.
                        DynamicObjectCollection insteadunit = fillPlan.get(fillUnit.getLong("fbasedataid_id")).getDynamicObjectCollection("insteadunit");
                        for (DynamicObject dynamicObject : insteadunit) {
                            long insteadunitId = dynamicObject.getLong("fbasedataid_id");
                            //代填对象的同一报表的同一期间
                            if ((insteadunitId == report.getLong("insteadunit.id"))
                                    && (report.getLong("belongperiod_id") == entryInfo.getLong("belongperiod_id"))
                                    && (entryInfo.getLong("rpttpl_id") == report.getLong("rpttpl_id"))) {
                                // Arguments: the instead unit's name; the report year, a localized
                                // suffix and the period name; and the template name.
                                String message = String.format(ResManager.loadKDString("\u201c%1$s\u201d\u5b58\u5728\u672a\u5b8c\u6210\u7684\u201c%2$s\u201d\u201c%3$s\u201d\uff0c\u4e0d\u5141\u8bb8\u91cd\u590d\u53d1\u5e03\u3002",
                                        "CollectTaskPlugin_17", "sihc-soehrr-formplugin", new Object[0]),
                                        dynamicObject.getDynamicObject("fbasedataid").getLocaleString("name").getLocaleValue(),
                                        report.getString("year")
                                                + ResManager.loadKDString("\u5e74", "CollectTaskPlugin_28", "sihc-soehrr-formplugin", new Object[0])
                                                + report.getDynamicObject("belongperiod").getLocaleString("name").getLocaleValue(),
                                        report.getDynamicObject("rpttpl").getLocaleString("name").getLocaleValue());
                                this.addErrorMessage(extendedDataEntity, message);
                                isPass = false;
                            }
                        }
                    } else {
                        //错误信息
                        String message = String.format(ResManager.loadKDString("\u201c%1$s\u201d\u5b58\u5728\u672a\u5b8c\u6210\u7684\u201c%2$s\u201d\u201c%3$s\u201d\uff0c\u4e0d\u5141\u8bb8\u91cd\u590d\u53d1\u5e03\u3002",
                                "CollectTaskPlugin_17", "sihc-soehrr-formplugin", new Object[0]),
                                fillUnit.getDynamicObject("fbasedataid").getLocaleString("name").getLocaleValue(),
                                report.getString("year")
                                        + ResManager.loadKDString("\u5e74", "CollectTaskPlugin_28", "sihc-soehrr-formplugin", new Object[0])
                                        + report.getDynamicObject("belongperiod").getLocaleString("name").getLocaleValue(),
                                report.getDynamicObject("rpttpl").getLocaleString("name").getLocaleValue());
                        // For a direct clash the message names the fill unit itself.
                        this.addErrorMessage(extendedDataEntity, message);
                        isPass = false;
                    }
                } else {
                    // A report belonging to another unit can still clash when this unit's plan is
                    // flagged isinsteadtask and the report was filled for one of the plan's
                    // instead units with the same period and template. Here the flag comes from
                    // the plan, not from the report.
                    if ((fillPlan.get(fillUnit.getLong("fbasedataid_id")) != null)
                            && (fillPlan.get(fillUnit.getLong("fbasedataid_id")).getBoolean("isinsteadtask"))) {
                        DynamicObjectCollection insteadunit = fillPlan.get(fillUnit.getLong("fbasedataid_id")).getDynamicObjectCollection("insteadunit");
                        for (DynamicObject dynamicObject : insteadunit) {
                            long insteadunitId = dynamicObject.getLong("fbasedataid_id");
                            //代填对象的同一报表的同一期间
                            if ((insteadunitId == report.getLong("insteadunit.id"))
                                    && (report.getLong("belongperiod_id") == entryInfo.getLong("belongperiod_id"))
                                    && (entryInfo.getLong("rpttpl_id") == report.getLong("rpttpl_id"))) {
                                String message = String.format(ResManager.loadKDString("\u201c%1$s\u201d\u5b58\u5728\u672a\u5b8c\u6210\u7684\u201c%2$s\u201d\u201c%3$s\u201d\uff0c\u4e0d\u5141\u8bb8\u91cd\u590d\u53d1\u5e03\u3002",
                                        "CollectTaskPlugin_17", "sihc-soehrr-formplugin", new Object[0]),
                                        dynamicObject.getDynamicObject("fbasedataid").getLocaleString("name").getLocaleValue(),
                                        report.getString("year")
                                                + ResManager.loadKDString("\u5e74", "CollectTaskPlugin_28", "sihc-soehrr-formplugin", new Object[0])
                                                + report.getDynamicObject("belongperiod").getLocaleString("name").getLocaleValue(),
                                        report.getDynamicObject("rpttpl").getLocaleString("name").getLocaleValue());
                                this.addErrorMessage(extendedDataEntity, message);
                                isPass = false;
                            }
                        }
                    }
                }
            }
        }
        return isPass;
    }

    /**
     * 快速填报，校验是否设置了快速填报的方案
     */
    private void validateFastAutoFill(ExtendedDataEntity extendedDataEntity, DynamicObjectCollection taskFillObjEntry) {
        // Entries that share the same rpttpl.id, such as one template for two periods, keep the
        // later entry's repentryid.
        Map<Long, Long> reportMap = taskFillObjEntry.stream().collect(Collectors.toMap(taskFill -> taskFill.getLong("rpttpl.id"), taskFill -> taskFill.getLong("repentryid"), (k1, k2) -> k2));
        // The result maps each template to its rapid-fill solution, or to null when that template
        // has none.
        Map<Long, RapidAccessDto> rapidAccessDtoMap = RapidAccessService.ins().queryForSolution(reportMap);
        //判断填报对象下是否存在一个报表快速填报方案设置了值，没有，则返回提示
        boolean allNull = rapidAccessDtoMap.values().stream().allMatch(Objects::isNull);
        // allMatch is also true for an empty map, so having no solutions at all fails just as
        // all-null values do.
        if (allNull) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u68c0\u6d4b\u5230\u5f53\u524d\u62a5\u8868\u5747\u672a\u8fdb\u884c\u201c\u5feb\u901f\u586b\u62a5\u89c4\u5219\u8bbe\u7f6e\u201d\uff0c\u8bf7\u914d\u7f6e\u62a5\u8868\u6a21\u677f\u6216\u5173\u95ed\u201c\u5feb\u901f\u586b\u62a5\u201d\u3002",
                    "CollectTaskPlugin_35", "sihc-soehrr-formplugin", new Object[0]));
            // Without any solution the end-date check is skipped, leaving a single message.
            return;
        }
        //所有填报对象的数据截止日期需相同
        boolean isSameEndDate = taskFillObjEntry.stream().map(taskFill -> taskFill.getDate("dataendtime")).distinct().count() == 1;
        // distinct relies on Date.equals, so two end dates on the same day but with different
        // times count as different and fail. Null end dates collapse into one distinct value.
        if (!isSameEndDate) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u5feb\u901f\u586b\u62a5\u6a21\u5f0f\u4e0b\uff0c\u62a5\u8868\u4efb\u52a1\u7684\u201c\u6570\u636e\u622a\u6b62\u65e5\u671f\u201d\u9700\u8981\u4fdd\u6301\u4e00\u81f4\u3002",
                    "CollectTaskPlugin_36", "sihc-soehrr-formplugin", new Object[0]));
        }
    }
}
