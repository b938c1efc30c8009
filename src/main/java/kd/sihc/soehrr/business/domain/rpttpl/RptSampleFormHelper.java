package kd.sihc.soehrr.business.domain.rpttpl;

import org.apache.commons.lang3.StringUtils;

import kd.sihc.soehrr.common.utils.SoeHrrPageUtils;

/**
 * description: 报表样表编码校验
 */
public class RptSampleFormHelper {

    /**
     * 编码中不允许的特殊字符（编码用于生成工作表名称和跨表计算）
     */
    private static final String ILLEGAL_CHARS = "+-*\\:?/[]<>=!";

    /**
     * 编码是否含有中文或特殊字符：+-*\:?/[]<>=!，空编码为 false
     *
     * @param number 编码
     * @param view 调用方的表单视图，此处不使用，可传 null
     */
    public static boolean validateNumber(String number, Object view) {
        return SoeHrrPageUtils.hasChinese(number) || StringUtils.containsAny(number, ILLEGAL_CHARS);
    }
}
