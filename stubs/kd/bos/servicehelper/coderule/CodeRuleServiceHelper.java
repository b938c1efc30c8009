/*
 * Host stand-in: code rules kept in the store as bos_coderule rows (bizobject = entity name,
 * prefix, length of the serial, currentno = last serial given). A number is the prefix and the next
 * serial, zero-padded.
 */
package kd.bos.servicehelper.coderule;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {

    private static DynamicObject rule(String entity) {
        DynamicObject[] rules = MemoryStore.query("bos_coderule", new QFilter("bizobject", "=", entity).toArray());
        return rules.length == 0 ? null : rules[0];
    }

    public static boolean isExist(String entity, DynamicObject data, String orgId) {
        return rule(entity) != null;
    }

    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entity);
        if (rule == null) {
            return null;
        }
        long serial = rule.getLong("currentno") + 1;
        rule.set("currentno", serial);
        MemoryStore.save(rule);
        return StringUtils.defaultString(rule.getString("prefix"))
                + StringUtils.leftPad(String.valueOf(serial), (int) Math.max(rule.getLong("length"), 1), '0');
    }
}
