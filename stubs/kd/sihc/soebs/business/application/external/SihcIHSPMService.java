/*
 * Sibling-app stand-in: employees kept in the store as hrpi_employee rows (user = the user's id).
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

public class SihcIHSPMService {

    /** 当前用户的员工 */
    public static DynamicObject getEmployeeModelId() {
        return getEmployeeModelId(RequestContext.get().getCurrUserId());
    }

    public static DynamicObject getEmployeeModelId(long userId) {
        return new HRBaseServiceHelper("hrpi_employee").loadDynamicObject(new QFilter("user", "=", userId));
    }
}
