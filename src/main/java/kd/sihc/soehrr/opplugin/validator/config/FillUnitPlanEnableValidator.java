/*
 * Refuses to enable a fill unit plan when one of its report classifications already appears in
 * another enabled plan of the same disunit. All disunit ids are gathered first so the plans
 * are fetched with one query, and each entity is then compared against that shared result. The
 * entity's own record is excluded by primary key, so a stored plan does not clash with itself.
 */
package kd.sihc.soehrr.opplugin.validator.config;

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
import kd.sdk.sihc.soecadm.business.internal.ServiceFactory;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * 填报主体方案启用验证器
 *
 */
public class FillUnitPlanEnableValidator extends AbstractValidator {
    private final FillUnitPalnQueryService fillUnitPlanQueryService= ServiceFactory.getService(FillUnitPalnQueryService.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.dataEntities;
        // Every entity must carry a disunit, because its id is read without a null check.
        List<Long> disunitIds = Arrays.stream(extendedDataEntities)
                .map(extendedDataEntity -> extendedDataEntity.getDataEntity().getDynamicObject("disunit").getLong("id"))
                .collect(Collectors.toList());

        DynamicObject[] dynamicObjects = fillUnitPlanQueryService.queryFillUnitPlan(disunitIds);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            Object pkValue = extendedDataEntity.getDataEntity().getPkValue();
            DynamicObjectCollection reportclassify = extendedDataEntity.getDataEntity().getDynamicObjectCollection("reportclassify");
            DynamicObject disUnit = extendedDataEntity.getDataEntity().getDynamicObject("disunit");
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                Stream<DynamicObject> filterDynamicObjects = Arrays.stream(dynamicObjects)
                        .filter(dynamicObject -> !dynamicObject.getPkValue().equals(pkValue)
                                && dynamicObject.getLong("disunit.id") == disUnit.getLong("id"));
                // Classification ids from the other returned plans of this entity's disunit are
                // pooled into one set. For example, other plans holding 5 and 7 give {5, 7}.
                Set<Long> otherPlanClassifyIds = filterDynamicObjects.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("reportclassify").stream())
                        .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                        .collect(Collectors.toSet());
                // One error is added per clashing classification, so two overlaps give two
                // messages for the same entity.
                reportclassify.forEach(dynamicObject -> {
                    if (otherPlanClassifyIds.contains(dynamicObject.getLong("fbasedataid_id"))) {
                        this.addErrorMessage(extendedDataEntity,ResManager.loadKDString("“%1$s”在“%2$s”中已存在已启用方案，不可启用。", "FillUnitPlanEnableValidator_0", "sihc-soehrr-opplugin", new Object[]{disUnit.getString("name"),dynamicObject.getDynamicObject("fbasedataid").getString("name")}));
                    }
                });
            }
        }

    }
}
