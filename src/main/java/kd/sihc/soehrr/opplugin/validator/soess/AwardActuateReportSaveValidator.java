/*
 * Validates award-actuate report entities before save. Only entities with sourcetype 1 are
 * checked, or every entity when the operation carries a true webapitag_of_datasource variable. For
 * those, the sub-enterprise credit code always goes through
 * SalarySupervisionDataValiFieldMsg.validateCreditCode. The certificate number goes through
 * validateIdCard only when the certificate type is the ID-card code. Every non-null result is
 * collected and joined into one error message per entity.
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
 * description: 实际收到奖励奖金情况上报 保存校验器
 *
 */
public class AwardActuateReportSaveValidator extends AbstractValidator {

    /**
     * 子企业统一社会信用代码 编码
     */
    private static final String FIELD_USL_CREDIT_CODE ="uslcreditcode";
    /**
     * 证件类型 编码
     */
    private static final String FIELD_CERTIFICATE_TYPE ="certificatetype";
    /**
     * 证件号码 编码
     */
    private static final String FIELD_CERTIFICATE ="certificate";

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
                // Boolean.parseBoolean accepts only "true" in any case, so a flag such as "1" or
                // "yes" leaves isOpenApiData false.
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }
            // 仅校验来源类型为 1 或由开放接口传入的数据
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData) {
                // Skipped entities get no message and pass this validator. An entity with
                // sourcetype 2 and no flag is skipped, while the same entity sent with the flag
                // set to true is checked.
                continue;
            }

            List<String> errors = new ArrayList<>(2);

            String uslCreditCode = dataEntity.getString(FIELD_USL_CREDIT_CODE);
            String creditCodeError = SalarySupervisionDataValiFieldMsg.validateCreditCode(uslCreditCode,
                    // 子企业统一社会信用代码
                    ResManager.loadKDString("子企业统一社会信用代码", "AwardActuateReportSaveValidator_1",
                            "sihc-soehrr-opplugin"));
            if (creditCodeError != null) {
                errors.add(creditCodeError);
            }

            String certType = dataEntity.getString(FIELD_CERTIFICATE_TYPE);
            // Other certificate types skip the number check entirely, so their certificate value
            // is never validated here.
            if (CERT_TYPE_ID_CARD.equals(certType)) {
                String certificate = dataEntity.getString(FIELD_CERTIFICATE);
                String idCardError = SalarySupervisionDataValiFieldMsg.validateIdCard(certificate,
                        ResManager.loadKDString("证件号码", "AwardActuateReportSaveValidator_2",
                                "sihc-soehrr-opplugin"));
                if (idCardError != null) {
                    errors.add(idCardError);
                }
            }

            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                // Errors are joined with newlines in check order. The entity gets a single
                // message, with the credit-code error first and the ID-card error second.
                String errMsg = String.join("\n", errors);
                addErrorMessage(extendedDataEntity, errMsg);
            }
        }
    }
}
