package kd.sihc.soehrr.business.domain.collecttask;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soehrr.business.internal.SpreadJsonHelper;
import kd.sdk.sihc.soehrr.common.internal.tools.GzipTools;

/**
 * description: 报表批注与版本处理
 */
public final class AnnotationHelper {

    private AnnotationHelper() {
    }

    /**
     * 移除工作簿每个页签的批注
     */
    public static void deleteMark(JSONObject spread) {
        JSONObject sheets = spread.getJSONObject("sheets");
        if (sheets == null) {
            return;
        }
        for (Object sheet : sheets.values()) {
            if (sheet instanceof JSONObject) {
                ((JSONObject) sheet).remove("comments");
            }
        }
    }

    /**
     * 在工作簿上打上任务当前版本号（打回次数，键 taskversion；version 为工作簿格式版本）后重新压缩
     */
    public static String handVersionChange(String compressed, DynamicObject task) {
        JSONObject spread = SpreadJsonHelper.getSpreadJsonByUncompress(compressed);
        spread.put("taskversion", FillTaskService.ins().getRepulseRecord(task.getLong("id")).length);
        return GzipTools.compressJson(spread.toJSONString());
    }
}
