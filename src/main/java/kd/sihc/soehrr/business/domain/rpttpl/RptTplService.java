/*
 * Reads and saves report templates through a helper bound to soehrr_rpttpl and manages each
 * template's version entries, where isnewversion marks the latest content and isnowedit the draft.
 * newNowEditEntry rebuilds the draft row in memory only, and copyNewToEditVersion then copies the
 * latest content into drafts and saves. Deletion takes two steps: setCacheDtosDeleteByIds reads
 * the templates while they still exist, and deleteRptTplDtos uses that result to remove quick-fill
 * and reverse-check rows keyed by reportconfid.
 */
package kd.sihc.soehrr.business.domain.rpttpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soehrr.common.model.ReportCacheDto;
import kd.sihc.soehrr.business.domain.quickfill.RapidAccessService;
import kd.sihc.soehrr.business.domain.reversecheck.ReverseCheckService;

/**
 * description: 报表模板服务；模板的版本分录 entryentity 中 isnewversion 为最新版本，isnowedit 为当前编辑版本，
 * json_tag 为版本内容
 */
public class RptTplService {

    private static final String ENTITY = "soehrr_rpttpl";

    private static final String ENTRY = "entryentity";

    private static final RptTplService INSTANCE = new RptTplService();

    private final HRBaseServiceHelper helper = HRBaseServiceHelper.create(ENTITY);

    public static RptTplService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return helper.load(fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public void update(DynamicObject[] rptTpls) {
        helper.update(rptTpls);
    }

    /**
     * ids 中含最新版本分录的模板
     */
    public DynamicObject[] queryNowEntryEntityByIds(String fields, List<Long> rptTplIds) {
        QFilter filter = new QFilter("id", "in", rptTplIds).and(ENTRY + ".isnewversion", "=", Boolean.TRUE);
        return helper.load(fields, filter.toArray());
    }

    /**
     * 模板的最新版本分录，没有时为 null
     */
    public DynamicObject getNewVersionEntry(DynamicObject rptTpl) {
        // When several entries carry the flag, the first in collection order wins.
        return rptTpl.getDynamicObjectCollection(ENTRY).stream()
                .filter(entry -> entry.getBoolean("isnewversion")).findFirst().orElse(null);
    }

    /**
     * 在模板对象上重建当前编辑版本分录：去掉原编辑分录（同时是最新版本的分录只去掉编辑标记），新增一行编辑分录
     */
    public void newNowEditEntry(DynamicObject rptTpl) {
        DynamicObjectCollection entries = rptTpl.getDynamicObjectCollection(ENTRY);
        // Order matters: first drop draft-only rows, then clear the draft flag on the rest so the
        // latest-version row survives as a plain version, and only then add the new row, which
        // would otherwise lose its flag too. Example: entries [A latest, B draft] become [A
        // latest, C draft], and [A latest and draft] becomes [A latest, C draft].
        entries.removeIf(entry -> entry.getBoolean("isnowedit") && !entry.getBoolean("isnewversion"));
        entries.forEach(entry -> entry.set("isnowedit", Boolean.FALSE));
        DynamicObject editEntry = entries.addNew();
        // The id comes from the template entity's id sequence; json_tag is left unset here and
        // nothing is saved, so the caller must fill and save the template.
        editEntry.set("id", DBServiceHelper.genLongIds(ENTITY, 1)[0]);
        editEntry.set("isnewversion", Boolean.FALSE);
        editEntry.set("isnowedit", Boolean.TRUE);
    }

    /**
     * 最新版本的内容复制到当前编辑版本，并保存模板
     */
    public void copyNewToEditVersion(DynamicObject[] rptTpls) {
        for (DynamicObject rptTpl : rptTpls) {
            DynamicObject newEntry = getNewVersionEntry(rptTpl);
            // A template without a latest entry keeps its draft content but is still saved by the
            // update below.
            if (newEntry == null) {
                continue;
            }
            rptTpl.getDynamicObjectCollection(ENTRY).stream().filter(entry -> entry.getBoolean("isnowedit"))
                    .forEach(entry -> entry.set("json_tag", newEntry.get("json_tag")));
        }
        update(rptTpls);
    }

    /**
     * 删除前从库中读取被删模板，生成缓存记录
     */
    public List<ReportCacheDto> setCacheDtosDeleteByIds(Object[] ids) {
        // Only ids found in the database yield a record, and each record carries just the template
        // id.
        DynamicObject[] rptTpls = helper.load("id", new QFilter("id", "in", ids).toArray());
        return Arrays.stream(rptTpls).map(rptTpl -> {
            ReportCacheDto dto = new ReportCacheDto();
            dto.setRptTplId(rptTpl.getLong("id"));
            return dto;
        }).collect(Collectors.toList());
    }

    /**
     * 删除缓存记录所指模板的快速取数配置和反查设置
     */
    public void deleteRptTplDtos(List<ReportCacheDto> reportCacheDtos) {
        // An empty list returns before any query or delete is issued.
        if (reportCacheDtos.isEmpty()) {
            return;
        }
        List<Long> rptTplIds = reportCacheDtos.stream().map(ReportCacheDto::getRptTplId).collect(Collectors.toList());
        DynamicObject[] rapidAccesses = RapidAccessService.ins().query("id",
                new QFilter("reportconfid", "in", rptTplIds).toArray());
        RapidAccessService.ins().delete(Arrays.stream(rapidAccesses).map(rapid -> rapid.getString("id"))
                .toArray(String[]::new));
        ReverseCheckService.ins().deleteByFilter(new QFilter("reportconfid", "in", rptTplIds).toArray());
    }
}
