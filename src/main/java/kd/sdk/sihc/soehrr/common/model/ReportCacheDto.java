package kd.sdk.sihc.soehrr.common.model;

import java.io.Serializable;

/**
 * description: 已删除报表模板的缓存记录
 */
public class ReportCacheDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报表模板 id
     */
    private Long rptTplId;

    public Long getRptTplId() {
        return rptTplId;
    }

    public void setRptTplId(Long rptTplId) {
        this.rptTplId = rptTplId;
    }
}
