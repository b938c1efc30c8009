package kd.sihc.soehrr.business.application.report;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 采集任务应用服务
 */
public class CollectTaskApplicationService {

    private static final HRBaseServiceHelper USER_ADMIN_ORG_HELPER = new HRBaseServiceHelper("perm_useradminorg");

    /**
     * 当前用户可管理的组织：任一行 allorg 为全部组织，否则为各行的 org
     */
    public AuthorizedOrgResult getUserAdminOrgs(String entity, String field, String appId) {
        DynamicObject[] rows = USER_ADMIN_ORG_HELPER.query("org,allorg",
                new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId()).toArray());
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(Arrays.stream(rows).anyMatch(row -> row.getBoolean("allorg")));
        List<Long> orgIds = Arrays.stream(rows).map(row -> row.getLong("org")).filter(id -> id != 0L)
                .distinct().collect(Collectors.toList());
        result.setHasPermOrgs(orgIds);
        return result;
    }
}
