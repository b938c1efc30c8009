/*
 * Validates migrant worker report entities on save, using the same gate as the other report
 * validators: sourcetype 1, or any entity when the operation variable webapitag_of_datasource
 * parses as true. The single rule runs validateCreditCode on uslcreditcode, and a non-null result
 * is added as the entity's error.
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
 * description: 中央企业农民工就业人数统计报保存校验器
 *
 */
public class MigrantWorkerRptSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            Map<String, String> variables = getOption().getVariables();
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                // Only "true", ignoring case, counts. An empty or missing value leaves the flag
                // false.
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }

            // Entities that are neither source type 1 nor flagged are skipped with no error.
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData){
                continue;
            }

            List<String> errors = new ArrayList<>(1);
            String err = SalarySupervisionDataValiFieldMsg.validateCreditCode(dataEntity.getString("uslcreditcode"),
                    ResManager.loadKDString("子企业统一社会信用代码", "MigrantWorkerRptSaveValidator_1",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }
            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                // With one check, the message is that single error. The join only matters if more
                // checks are added.
                addErrorMessage(extendedDataEntity, String.join("\n", errors));
            }
        }
    }

}
