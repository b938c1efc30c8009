/*
 * Enforces at save time the same day-level rule as the publish date validator for quick-fill
 * tasks: no entry's dataendtime may fall on a later day than starttime. It differs in two ways.
 * Entries without a data end date are skipped. Any date handling failure throws a KDBizException
 * and aborts the save instead of letting it pass.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;

/**
 * 保存前日期校验
 */
public class CollectTaskSaveDateValidator extends AbstractValidator {
    private final static Log LOG = LogFactory.getLog(CollectTaskSaveDateValidator.class);

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Each data entity is validated. The returned flag has no further use because the
            // loop goes on either way.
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
     * @return 校验是否通过
     */
    private boolean checkFillTimeAfterDataEndTime(ExtendedDataEntity extendedDataEntity, Boolean isfastautofill) {
        if (!isfastautofill) {
            // Tasks without quick fill are accepted without their dates being read.
            return true;
        }
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection taskFillObjEntry = dataEntity.getDynamicObjectCollection("taskfillobjs");
        Date startTime = dataEntity.getDate("starttime");
        try {
            // Truncation to YYYY_MM_DD makes the comparison day-based. A start at 08:00 and an end
            // at 17:00 on the same day pass, while an end on the following day fails.
            Date startDate = DateUtils.parseDate(DateUtils.getDate(startTime), DatePattern.YYYY_MM_DD);
            for (DynamicObject taskInfo : taskFillObjEntry) {
                Date date = taskInfo.getDate("dataendtime");
                // An entry with no data end date never blocks saving.
                if (date == null) {
                    continue;
                }
                Date dataEndTime = DateUtils.parseDate(DateUtils.getDate(date), DatePattern.YYYY_MM_DD);
                //数据截止日期晚于填报开始日期时不通过
                if (dataEndTime.after(startDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u201c\u586b\u62a5\u5f00\u59cb\u65e5\u671f\u201d\u5e94\u665a\u4e8e\u4efb\u52a1\u914d\u7f6e\u4e2d\u201c\u6570\u636e\u622a\u6b62\u65e5\u671f\u201d\u5217\u6700\u665a\u65e5\u671f\u3002",
                            "CollectTaskPlugin_15", "sihc-soehrr-formplugin", new Object[0]));
                    // The first offending entry ends the loop, so only one message is added.
                    return false;
                }
            }
        } catch (Exception e) {
            LOG.error("checkFillTimeAfterDataEndTime Parse Date Fail", e);
            // Rethrowing turns any failure inside the try block into an operation failure that
            // carries a localized message.
            throw new KDBizException(ResManager.loadKDString("\u65e5\u671f\u8f6c\u6362\u5f02\u5e38\u3002", "CollectTaskFormService_date1", "sihc-soehrr-business", new Object[0]));
        }
        return true;
    }

}
