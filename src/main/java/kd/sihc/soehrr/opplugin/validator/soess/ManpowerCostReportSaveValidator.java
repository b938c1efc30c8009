/*
 * Validates manpower cost report entities on save. Only entities with sourcetype 1 are checked, or
 * all entities when the operation variable webapitag_of_datasource parses as true. The only rule
 * is validateCreditCode on uslcreditcode, and a non-null result becomes the entity's error
 * message.
 */
package kd.sihc.soehrr.opplugin.validator.soess;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sihc.soehrr.common.soess.SalarySupervisionDataValiFieldMsg;

/**
 * description: 中央企业人力成本报表保存校验器
 *
 */
public class ManpowerCostReportSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Map<String, String> variables = getOption().getVariables();
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                // Any value other than "true" in any case, including null or empty, keeps the flag
                // false.
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }
            // 仅校验来源类型为 1 或由开放接口传入的数据
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData) {
                // Skipped entities never get an error from this validator.
                continue;
            }

            // Sized for the single check below. A further check would just add to errors, and the
            // join already handles several lines.
            List<String> errors = new ArrayList<>(1);
            String err;
            // 统一社会信用代码
            err = SalarySupervisionDataValiFieldMsg.validateCreditCode(dataEntity.getString("uslcreditcode"),
                    ResManager.loadKDString("子企业统一社会信用代码", "ManpowerCostReportSaveValidator_1",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }
            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                addErrorMessage(extendedDataEntity, String.join("\n", errors));
            }
        }
    }

}
