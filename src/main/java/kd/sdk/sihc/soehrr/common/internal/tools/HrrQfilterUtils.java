package kd.sdk.sihc.soehrr.common.internal.tools;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * description: 常用过滤条件
 */
public class HrrQfilterUtils {

    /**
     * 已启用：enable = "1"
     */
    public static QFilter enable() {
        return new QFilter("enable", QCP.equals, "1");
    }

    /**
     * 已审核：status = "C"
     */
    public static QFilter isAudit() {
        return new QFilter("status", QCP.equals, "C");
    }
}
