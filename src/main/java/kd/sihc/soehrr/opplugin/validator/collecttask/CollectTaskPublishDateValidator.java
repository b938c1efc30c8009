/*
 * Stops publication of a quick-fill collect task when any entry's data end date falls on a later
 * day than the task's fill start date. validate hands each data entity to
 * checkFillTimeAfterDataEndTime, which adds at most one error to it. Date handling failures are
 * logged and the task is treated as passing.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;

/**
 * 发布前日期校验
 */
public class CollectTaskPublishDateValidator extends AbstractValidator {
    private final static Log LOG = LogFactory.getLog(CollectTaskPublishDateValidator.class);

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.dataEntities;
        // Each selected entity is checked, and any error is attached to it.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            //快速填报时校验填报开始日期
            if (!this.checkFillTimeAfterDataEndTime(extendedDataEntity, dataEntity.getBoolean("isfastautofill"))) {
                continue;
            }
            //校验逻辑可在此拓展
        }
    }

    /**
     * 任务配置中填报开始日期应晚于数据截止日期中最晚日期
     *
     * @param extendedDataEntity 采集任务
     * @param isfastautofill 是否快速填报
     * @return 校验是否通过，日期解析失败时视为通过
     */
    private boolean checkFillTimeAfterDataEndTime(ExtendedDataEntity extendedDataEntity, Boolean isfastautofill) {
        // Tasks without quick fill pass without their dates being inspected.
        if (!isfastautofill) {
            return true;
        }
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection taskFillObjEntry = dataEntity.getDynamicObjectCollection("taskfillobjs");
        Date startTime = dataEntity.getDate("starttime");
        try {
            // Formatting and re-parsing with YYYY_MM_DD drops the time of day. A start at 14:00
            // and an end at 09:00 on the same day both become midnight, so neither is after the
            // other and the pair passes. Only an end on a later day fails.
            Date startDate = DateUtils.parseDate(DateUtils.getDate(startTime), DatePattern.YYYY_MM_DD);
            for (DynamicObject taskInfo : taskFillObjEntry) {
                // An exception while formatting or parsing any entry's date jumps to the catch
                // block below, and the whole check then passes.
                Date dataEndTime = DateUtils.parseDate(DateUtils.getDate((Date) taskInfo.get("dataendtime")), DatePattern.YYYY_MM_DD);
                //数据截止日期晚于填报开始日期时不通过
                if (null != dataEndTime && dataEndTime.after(startDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u201c\u586b\u62a5\u5f00\u59cb\u65e5\u671f\u201d\u5e94\u665a\u4e8e\u4efb\u52a1\u914d\u7f6e\u4e2d\u201c\u6570\u636e\u622a\u6b62\u65e5\u671f\u201d\u5217\u6700\u665a\u65e5\u671f\u3002",
                            "CollectTaskPlugin_15", "sihc-soehrr-formplugin", new Object[0]));
                    // Returning on the first offending entry keeps the message from being added
                    // once per entry.
                    return false;
                }
            }
        } catch (Exception ex) {
            // A parse failure is swallowed here, so it counts as a pass. The save-time validator
            // throws in the same situation.
            LOG.error("checkFillTimeAfterDataEndTime Parse Date Fail", ex);
        }
        return true;
    }
}
