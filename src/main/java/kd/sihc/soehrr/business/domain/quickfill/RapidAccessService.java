package kd.sihc.soehrr.business.domain.quickfill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.common.model.RapidAccessDto;

/**
 * description: 快速取数配置（上报快捷录入方案）服务：reportconfid 为报表模板，repentryid 为模板版本分录 id
 */
public class RapidAccessService {

    private static final String ENTITY = "soehrr_rapidaccess";

    private static final RapidAccessService INSTANCE = new RapidAccessService();

    private final HRBaseServiceHelper helper = HRBaseServiceHelper.create(ENTITY);

    public static RapidAccessService ins() {
        return INSTANCE;
    }

    /**
     * 按模板版本分录 id 查询配置
     */
    public DynamicObject[] loadByRptEntryIds(List<Long> rptEntryIds) {
        return helper.load("id,reportconfid,repentryid", new QFilter("repentryid", "in", rptEntryIds).toArray());
    }

    /**
     * 每个报表模板在其版本分录下的配置；模板没有配置时值为 null
     *
     * @param rptTplEntryIds 报表模板 id → 版本分录 id
     */
    public Map<Long, RapidAccessDto> queryForSolution(Map<Long, Long> rptTplEntryIds) {
        DynamicObject[] rapidAccesses = helper.query("id,reportconfid,repentryid",
                new QFilter("reportconfid", "in", rptTplEntryIds.keySet()).toArray());
        Map<Long, RapidAccessDto> result = new HashMap<>(rptTplEntryIds.size());
        rptTplEntryIds.forEach((rptTplId, entryId) -> result.put(rptTplId, Arrays.stream(rapidAccesses)
                .filter(rapid -> rapid.getLong("reportconfid") == rptTplId && rapid.getLong("repentryid") == entryId)
                .findFirst().map(rapid -> new RapidAccessDto()).orElse(null)));
        return result;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    /**
     * 按 id 删除配置
     */
    public void delete(String[] ids) {
        helper.delete(Arrays.stream(ids).map(id -> Long.valueOf(id.trim())).toArray());
    }
}
