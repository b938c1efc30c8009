/*
 * Rejects saves whose identifier fields are malformed, but only for records whose sourcetype is
 * "1" or that arrive with the webapitag_of_datasource option variable set to true. For each such
 * record it checks both credit-code fields, and the certificate number when the certificate type
 * is CERT_TYPE_ID_CARD, through SalarySupervisionDataValiFieldMsg helpers that return a message or
 * null. All failures for one record are joined into a single error on that record.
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
 * @Description 保存校验：统一社会信用代码与身份证号码
 */
public class SellActuateReportSaveValidator extends AbstractValidator {
    /**
     * Certificate type that turns on the certificate-number check; records with any other type
     * skip that check.
     */
    private static final String CERT_TYPE_ID_CARD = "1";

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : this.dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            // 只有请求特殊标识才进行增加的字段的校验
            Map<String, String> variables = getOption().getVariables();
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                // True only when the variable is non-empty and parses as "true" ignoring case, so
                // "TRUE" gives true while "yes" or "1" give false.
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource) && Boolean.parseBoolean(webapitagOfDatasource);
            }
            if ("1".equals(dataEntity.getString("sourcetype")) || isOpenApiData) {
                // Gathers every failure so the user sees all bad fields at once, not only the
                // first.
                List<String> errors = new ArrayList<>(10);
                String err;
                err = SalarySupervisionDataValiFieldMsg
                        .validateCreditCode(dataEntity.getString("uslcreditcode"),
                                ResManager.loadKDString("子企业统一社会信用代码",
                                        "SellActuateReportSaveValidator_1", "sihc-soehrr-opplugin"));
                if (err != null) {
                    errors.add(err);
                }
                String certType = dataEntity.getString("certificatetype");
                // For example, a certType of "2" skips this check, and the certificate number is
                // then left unchecked here.
                if (CERT_TYPE_ID_CARD.equals(certType)) {
                    err = SalarySupervisionDataValiFieldMsg
                            .validateIdCard(dataEntity.getString("certificate"),
                                    ResManager.loadKDString("证件号码",
                                            "SellActuateReportSaveValidator_2", "sihc-soehrr-opplugin"));
                    if (err != null) {
                        errors.add(err);
                    }
                }
                err = SalarySupervisionDataValiFieldMsg.validateCreditCode(dataEntity.getString("equitycreditcode"),
                        ResManager.loadKDString("标的股权所属企业社会信用代码",
                                "SellActuateReportSaveValidator_3", "sihc-soehrr-opplugin"));
                if (err != null) {
                    errors.add(err);
                }
                // An error is added only when at least one check failed; two failures become one
                // message of two lines.
                if (!errors.isEmpty()) {
                    addErrorMessage(entity, String.join("\n", errors));
                }
            }
        }
    }
}
