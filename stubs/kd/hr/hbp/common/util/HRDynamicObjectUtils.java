/*
 * Library stand-in: copies every property but the id from one row to another; entry rows are
 * copied row by row into the target's own collection.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().forEach((key, value) -> {
            if ("id".equals(key)) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
                rows.clear();
                ((DynamicObjectCollection) value).forEach(row -> copy(row, rows.addNew()));
            } else {
                target.set(key, value);
            }
        });
    }
}
