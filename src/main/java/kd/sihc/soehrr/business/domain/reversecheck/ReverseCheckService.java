/*
 * Keeps one shared instance, reached through ins(), whose helper is bound to the
 * soehrr_reversecheck entity; deleteByFilter hands the caller's filters unchanged to that helper,
 * and RptTplService uses it to clear the settings of deleted templates.
 */
package kd.sihc.soehrr.business.domain.reversecheck;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 反查设置服务：reportconfid 为报表模板，repentryid 为模板版本分录 id
 */
public class ReverseCheckService {

    private static final String ENTITY = "soehrr_reversecheck";

    private static final ReverseCheckService INSTANCE = new ReverseCheckService();

    private final HRBaseServiceHelper helper = HRBaseServiceHelper.create(ENTITY);

    public static ReverseCheckService ins() {
        return INSTANCE;
    }

    /**
     * 删除符合条件的反查设置
     */
    public void deleteByFilter(QFilter[] filters) {
        helper.deleteByFilter(filters);
    }
}
