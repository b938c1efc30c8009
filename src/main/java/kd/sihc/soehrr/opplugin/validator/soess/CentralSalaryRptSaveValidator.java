/*
 * Validates central cadre salary entities on save. After the shared gate on sourcetype 1 or a true
 * webapitag_of_datasource variable, it checks the creditcode field rather than uslcreditcode as
 * the sibling validators do. It also checks the certificate number when the type is the ID-card
 * code, and paymonthcnt through validatePayMonthCount. Every non-null message is collected into
 * one error per entity.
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
 *
 * description: 央管干部工资信息采集
 *
 */
public class CentralSalaryRptSaveValidator extends AbstractValidator {

    /**
     * 证件类型 - 身份证
     */
    private static final String CERT_TYPE_ID_CARD ="1";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            Map<String, String> variables = getOption().getVariables();
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }

            // Entities with another source type and no open-interface flag are skipped and receive
            // no error, even if their fields are malformed.
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData) {
                continue;
            }

            List<String> errors = new ArrayList<>(10);
            String err = SalarySupervisionDataValiFieldMsg.validateCreditCode(dataEntity.getString("creditcode"),
                    // 统一社会信用代码
                    ResManager.loadKDString("统一社会信用代码", "CentralSalaryRptSaveValidator_1",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }
            // 证件类型
            String certType = dataEntity.getString("certificatetype");
            // Only the ID-card check depends on certificatetype. The credit-code and pay-month
            // checks run for every checked entity.
            if (CERT_TYPE_ID_CARD.equals(certType)) {
                err = SalarySupervisionDataValiFieldMsg.validateIdCard(dataEntity.getString("certificate"),
                        // 证件号码
                        ResManager.loadKDString("证件号码", "CentralSalaryRptSaveValidator_2",
                                "sihc-soehrr-opplugin"));
                if (err != null) {
                    errors.add(err);
                }
            }
            // 发薪月数
            err = SalarySupervisionDataValiFieldMsg.validatePayMonthCount(dataEntity.getString("paymonthcnt"),
                    // 发薪月数
                    ResManager.loadKDString("发薪月数", "CentralSalaryRptSaveValidator_4",
                            "sihc-soehrr-opplugin"));
            // The pay-month check runs even after earlier failures, so all problems appear
            // together instead of stopping at the first.
            if (err != null) {
                errors.add(err);
            }

            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                // Up to three lines are joined by newlines, in the order credit code, certificate,
                // pay-month count.
                addErrorMessage(extendedDataEntity, String.join("\n", errors));
            }
        }
    }
}
