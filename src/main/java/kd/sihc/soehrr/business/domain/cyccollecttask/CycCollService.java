package kd.sihc.soehrr.business.domain.cyccollecttask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.common.internal.tools.HrrQfilterUtils;

/**
 * 周期采集方案服务
 */
public class CycCollService {

    private static final HRBaseServiceHelper CYC_COLLECT_TASK_HELPER = new HRBaseServiceHelper("soehrr_cyccollecttask");

    public DynamicObject loadSingle(Object pk) {
        return CYC_COLLECT_TASK_HELPER.loadSingle(pk);
    }

    /**
     * 填报对象引用这些报表模板的已启用周期采集方案
     */
    public DynamicObject[] queryEnableByRptTplIds(List<Long> rptTplIds) {
        QFilter filter = new QFilter("taskfillobjs.rpttpl", QCP.in, rptTplIds).and(HrrQfilterUtils.enable());
        return CYC_COLLECT_TASK_HELPER.query("id", filter.toArray());
    }
}
