/*
 * Queries fill-unit plans by issuing unit, narrowed by report classification and the enable flag,
 * and maps fill units to their entry rows in matching plans. queryInsteadunits builds on
 * queryFillUnitPlanByRptcls. The two queryFillUnitPlan overloads differ: the List one keeps only
 * enabled plans, while the Long one returns all plans of the unit.
 */
package kd.sihc.soehrr.business.queryservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.common.internal.tools.HrrQfilterUtils;

/**
 * 填报单位方案查询服务。方案：disunit 下发单位，reportclassify 报表分类（多选），enable；
 * entryentity 分录：unit 填报单位、orgalias 机构别名、isinsteadtask 是否代填、
 * insteadunit 被代填单位（多选）、msgnotifyrole 消息通知角色
 */
public class FillUnitPalnQueryService {

    private static final HRBaseServiceHelper FILL_UNIT_PLAN_HELPER = new HRBaseServiceHelper("soehrr_fillunitplan");

    /**
     * 下发单位在该报表分类的已启用方案中，这些填报单位的分录行（按填报单位 id）
     */
    public Map<Long, DynamicObject> queryInsteadunits(long disunitId, long reportClassifyId, List<Long> unitIds) {
        Map<Long, DynamicObject> entries = new HashMap<>();
        for (DynamicObject plan : queryFillUnitPlanByRptcls(disunitId, reportClassifyId)) {
            for (DynamicObject entry : plan.getDynamicObjectCollection("entryentity")) {
                long unitId = entry.getLong("unit");
                // unitIds is a list, so each check is a linear scan; an empty list yields an empty
                // map.
                if (unitIds.contains(unitId)) {
                    // When a unit appears in several plans, the entry from the first plan returned
                    // is kept.
                    entries.putIfAbsent(unitId, entry);
                }
            }
        }
        return entries;
    }

    /**
     * 下发单位含该报表分类的已启用方案
     */
    public DynamicObject[] queryFillUnitPlanByRptcls(long disunitId, long reportClassifyId) {
        // The fbasedataid path matches the multi-select classification field, so a plan qualifies
        // when any of its classifications equals the given one.
        QFilter filter = new QFilter("disunit", QCP.equals, disunitId)
                .and("reportclassify.fbasedataid", QCP.equals, reportClassifyId).and(HrrQfilterUtils.enable());
        return FILL_UNIT_PLAN_HELPER.query("id", filter.toArray());
    }

    /**
     * 这些下发单位的已启用方案
     */
    public DynamicObject[] queryFillUnitPlan(List<Long> disunitIds) {
        QFilter filter = new QFilter("disunit", QCP.in, disunitIds).and(HrrQfilterUtils.enable());
        return FILL_UNIT_PLAN_HELPER.query("id", filter.toArray());
    }

    /**
     * 下发单位的全部方案
     */
    public DynamicObject[] queryFillUnitPlan(Long disunitId) {
        return FILL_UNIT_PLAN_HELPER.query("id", new QFilter("disunit", QCP.equals, disunitId).toArray());
    }
}
