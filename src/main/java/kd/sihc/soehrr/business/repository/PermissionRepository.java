/*
 * Answers whether the current user may use a permission item on an entity by walking the
 * user-role, role and role-permission tables through singleton-held helpers.
 * checkOperatePermission gathers the user's role ids, keeps the enabled ones, and asks
 * hasRolePermByMetaAndItem which of them hold the item. It also looks up a display name for the
 * item.
 */
package kd.sihc.soehrr.business.repository;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限仓储：角色 perm_role（enable 为 1 方才有效），用户角色 perm_userrole（user, role），角色权限 perm_rolepermission（role, entity, permitem），
 * 权限项 perm_permitem（number, name）
 */
public class PermissionRepository {

    private static final PermissionRepository INSTANCE = new PermissionRepository();

    private final HRBaseServiceHelper roleHelper = new HRBaseServiceHelper("perm_role");

    private final HRBaseServiceHelper userRoleHelper = new HRBaseServiceHelper("perm_userrole");

    private final HRBaseServiceHelper rolePermHelper = new HRBaseServiceHelper("perm_rolepermission");

    private final HRBaseServiceHelper permItemHelper = new HRBaseServiceHelper("perm_permitem");

    public static PermissionRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户是否有实体的该权限项，及权限项名称
     */
    public Pair<Boolean, String> checkOperatePermission(String entity, String permItemId, String appId) {
        List<String> userRoleIds = Arrays.stream(userRoleHelper.query("role",
                        new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId()).toArray()))
                .map(userRole -> userRole.getString("role")).collect(Collectors.toList());
        // Roles whose enable value is not "1" are dropped before the permission check.
        List<String> roleIds = Arrays.stream(roleHelper.query("id",
                        new QFilter("id", QCP.in, userRoleIds).and("enable", QCP.equals, "1").toArray()))
                .map(role -> role.getString("id")).collect(Collectors.toList());
        boolean hasPerm = !hasRolePermByMetaAndItem(entity, Arrays.asList(permItemId), roleIds).isEmpty();
        // The permItemId argument is matched against the item's number; when nothing is found, the
        // argument itself is returned as the name.
        DynamicObject permItem = permItemHelper.loadDynamicObject(new QFilter("number", QCP.equals, permItemId));
        return Pair.of(hasPerm, permItem == null ? permItemId : permItem.getString("name"));
    }

    /**
     * 角色中拥有实体全部这些权限项的角色 id
     */
    public Set<String> hasRolePermByMetaAndItem(String entity, List<String> permItemIds, List<String> roleIds) {
        QFilter filter = new QFilter("entity", QCP.equals, entity).and("permitem", QCP.in, permItemIds);
        // One query loads all matching rows for the entity, and each role is then checked in
        // memory.
        DynamicObject[] rolePerms = rolePermHelper.query("role,permitem", filter.toArray());
        Set<String> roles = new HashSet<>();
        for (String roleId : roleIds) {
            if (roleId == null) {
                continue;
            }
            Set<String> items = Arrays.stream(rolePerms).filter(perm -> roleId.equals(perm.getString("role")))
                    .map(perm -> perm.getString("permitem")).collect(Collectors.toSet());
            // A role qualifies only when it holds every listed item: for items [a, b], a role with
            // rows a and b is kept and one with only a is not. An empty item list makes every
            // non-null role qualify.
            if (items.containsAll(permItemIds)) {
                roles.add(roleId);
            }
        }
        return roles;
    }
}
