package kd.sdk.sihc.soehrr.common.model;

import java.io.Serializable;

/**
 * description: 快速取数配置
 */
public class RapidAccessDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * 报表模板 id
     */
    private Long rptTplId;

    /**
     * 报表模板版本分录 id
     */
    private Long repEntryId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRptTplId() {
        return rptTplId;
    }

    public void setRptTplId(Long rptTplId) {
        this.rptTplId = rptTplId;
    }

    public Long getRepEntryId() {
        return repEntryId;
    }

    public void setRepEntryId(Long repEntryId) {
        this.repEntryId = repEntryId;
    }
}
