package kd.sihc.soehrr.business.domain.quickfill;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soehrr.common.soess.SoessUtil;

/**
 * description: 明细数据计算字段：由行自身的字段算出的值
 */
public class GZReportComputeService {

    /**
     * 证件类型 - 身份证
     */
    private static final String CERT_TYPE_ID_CARD = "1";

    /**
     * 18 位居民身份证号码，分组取出生年、月
     */
    private static final Pattern ID_CARD = Pattern.compile("\\d{6}(\\d{4})(\\d{2})\\d{5}[0-9Xx]");

    /**
     * 身份证的出生年月（yyyy-MM）写入 birthstr；所属日期 belongdate 转为文本写入 belongdatetime
     */
    public static void compute(DynamicObject data) {
        if (CERT_TYPE_ID_CARD.equals(data.getString("certificatetype")) && data.getString("certificate") != null) {
            Matcher matcher = ID_CARD.matcher(data.getString("certificate"));
            if (matcher.matches()) {
                data.set("birthstr", matcher.group(1) + "-" + matcher.group(2));
            }
        }
        String belongDatetime = SoessUtil.formatBelongDatetime(data.getDate("belongdate"));
        if (belongDatetime != null) {
            data.set("belongdatetime", belongDatetime);
        }
    }
}
