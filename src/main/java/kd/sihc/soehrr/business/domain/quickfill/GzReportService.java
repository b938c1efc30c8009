package kd.sihc.soehrr.business.domain.quickfill;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 明细数据服务
 */
public class GzReportService {

    /**
     * 按 id 删除实体 entity 的明细数据行
     */
    public void delete(Object[] ids, String entity) {
        HRBaseServiceHelper.create(entity).delete(ids);
    }
}
