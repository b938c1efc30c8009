package kd.sdk.sihc.soehrr.business.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.sdk.sihc.soehrr.common.internal.tools.GzipTools;

/**
 * description: 报表 spread JSON 解析
 */
public final class SpreadJsonHelper {

    private SpreadJsonHelper() {
    }

    /**
     * 解压报表内容并解析为 spread JSON（保持页签顺序），内容为空时返回空工作簿
     */
    public static JSONObject getSpreadJsonByUncompress(String compressed) {
        if (compressed == null || compressed.isEmpty()) {
            return new JSONObject();
        }
        return JSON.parseObject(GzipTools.uncompress(compressed), Feature.OrderedField);
    }
}
