/*
 * Sibling-app stand-in: the filter of the report plans (soebs_reportplan: reporttype, reportid)
 * of one report of a type.
 */
package kd.sihc.soebs.business.domain.roster;

import kd.bos.orm.query.QFilter;

public class ReportPlanDomainService {

    public static QFilter getPlanFilter(String reportType, long reportId) {
        return new QFilter("reporttype", "=", reportType).and("reportid", "=", reportId);
    }
}
