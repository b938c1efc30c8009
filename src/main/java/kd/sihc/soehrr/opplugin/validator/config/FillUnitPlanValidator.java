/*
 * Checks a fill unit plan on two counts. Each message notify role in its entry rows must be
 * enabled and must hold the listed permission items on soehrr_filltask. None of its report
 * classifications may already be used by another plan of the same disunit. Each data entity is
 * examined, and its errors attach to it. Role lookups are batched per entity: enabled roles and
 * permitted roles are each fetched once for all entry role ids, then every row is checked against
 * both results.
 */
package kd.sihc.soehrr.opplugin.validator.config;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;
import kd.sihc.soehrr.business.repository.PermissionRepository;

/**
 * 填报主体方案-校验器
 *
 */
public class FillUnitPlanValidator extends AbstractValidator {
    private final FillUnitPalnQueryService fillUnitPlanQueryService= ServiceFactory.getService(FillUnitPalnQueryService.class);
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities=this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            // Each entity in the batch is checked in turn.
            DynamicObject dataEntity =extendedDataEntity.getDataEntity();
            Object pkValue = dataEntity.getPkValue();
            //报送分类
            DynamicObjectCollection reportclassify = dataEntity.getDynamicObjectCollection("reportclassify");
            //填报主体
            DynamicObject disUnit = dataEntity.getDynamicObject("disunit");
            // Without a disunit, neither the role checks nor the duplicate check runs.
            if(disUnit==null){
                continue;
            }
            DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
            // Rows without a role stay in this list, but the loop below skips them through the
            // isNotEmpty checks.
            List<String> msgnotifyrole = entryentity.stream().map(entry -> entry.getString("msgnotifyrole.id")).collect(Collectors.toList());
            //数据填报任务查询&修改权限
            List<String> permItems = Lists.newArrayList("47150e89000000ac", "479581238db736dd");
            Set<String> hasPermRoles = PermissionRepository.getInstance().hasRolePermByMetaAndItem("soehrr_filltask", permItems, msgnotifyrole);
            //启用的角色
            HRBaseServiceHelper roleServiceHelper = new HRBaseServiceHelper("perm_role");
            QFilter idFilter = new QFilter("id", "in", msgnotifyrole);
            // Only roles whose enable field is "1" come back, so a disabled or unknown role is absent
            // from enabledRoles.
            idFilter.and("enable", "=", "1");
            DynamicObject[] roles = roleServiceHelper.query("enable", new QFilter[]{idFilter});
            List<String> enabledRoles = Arrays.stream(roles).map(role -> role.getString("id")).collect(Collectors.toList());
            //添加错误1
            for (DynamicObject entry : entryentity) {
                String roleId = entry.getString("msgnotifyrole.id");
                String orgalias = entry.getString("orgalias");
                //消息通知角色启用
                if(HRStringUtils.isNotEmpty(roleId) && !enabledRoles.contains(roleId)){
                    this.addErrorMessage(extendedDataEntity,ResManager.loadKDString("“%1$s”的消息通知角色“%2$s”已被禁用，请重新选择。", "FillUnitPlanValidator_1", "sihc-soehrr-opplugin", orgalias,entry.getString("msgnotifyrole.name")));
                }
                //数据填报任务查询&修改权限
                if(HRStringUtils.isNotEmpty(roleId) && !hasPermRoles.contains(roleId)){
                    this.addErrorMessage(extendedDataEntity,ResManager.loadKDString("“%1$s”的消息通知角色“%2$s”无“数据填报任务”的查询与修改权限，请重新选择。", "FillUnitPlanValidator_2", "sihc-soehrr-opplugin", orgalias,entry.getString("msgnotifyrole.name")));
                }
            }

            //添加错误2
            DynamicObject[] dynamicObjects = fillUnitPlanQueryService.queryFillUnitPlan(disUnit.getLong("id"));
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                Stream<DynamicObject> filterDynamicObjects = Arrays.stream(dynamicObjects)
                        .filter(dynamicObject -> !dynamicObject.getPkValue().equals(pkValue));
                // Holds the classification ids used by the other plans of this disunit; each overlap
                // adds its own error.
                Set<Long> otherPlanClassifyIds = filterDynamicObjects.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("reportclassify").stream())
                        .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                        .collect(Collectors.toSet());
                reportclassify.forEach(dynamicObject -> {
                    if (otherPlanClassifyIds.contains(dynamicObject.getLong("fbasedataid_id"))) {
                        this.addErrorMessage(extendedDataEntity,ResManager.loadKDString("“%1$s”在“%2$s”中已存在方案，不可重复创建。", "FillUnitPlanValidator_0", "sihc-soehrr-opplugin", new Object[]{disUnit.getString("name"),dynamicObject.getDynamicObject("fbasedataid").getString("name")}));
                    }
                });
            }
        }
    }
}
