/*
 * Sibling-app stand-in: reads and writes rows of any entity in the store.
 */
package kd.sihc.soebs.business.domain.repository.common;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommonRepository {

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entity) {
        return Arrays.asList(new HRBaseServiceHelper(entity).query("", filters));
    }

    public static void update(DynamicObject[] rows, String entity) {
        new HRBaseServiceHelper(entity).update(rows);
    }
}
