/*
 * Formats report dates as text and maps layout form identifiers back to base entity identifiers by
 * stripping the _layout suffix.
 */
package kd.sihc.soehrr.common.soess;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description: 薪酬监管上报工具
 */
public final class SoessUtil {

    /**
     * 布局表单标识后缀：布局表单名为“基础实体标识_layout”
     */
    private static final String LAYOUT_SUFFIX = "_layout";

    private SoessUtil() {
    }

    /**
     * 所属日期转为 yyyy-MM-dd HH:mm:ss 文本，日期为空时返回 null
     */
    public static String formatBelongDatetime(Date belongDate) {
        if (belongDate == null) {
            return null;
        }
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the JVM
        // default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(belongDate);
    }

    /**
     * 由布局表单标识取基础实体标识，非布局表单原样返回
     */
    public static String getEntityByLayout(String layoutEntity) {
        if (layoutEntity != null && layoutEntity.endsWith(LAYOUT_SUFFIX)) {
            // Example: "abc_layout" becomes "abc", and "_layout" alone becomes an empty string.
            return layoutEntity.substring(0, layoutEntity.length() - LAYOUT_SUFFIX.length());
        }
        return layoutEntity;
    }
}
