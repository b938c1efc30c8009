/*
 * Validates cash-reward report entities on save, using the same gate as the other report
 * validators: only sourcetype 1 entities are checked, or all of them when the operation variable
 * webapitag_of_datasource parses as true. The uslcreditcode field is always checked, and the
 * certificate only for the ID-card type, each through SalarySupervisionDataValiFieldMsg. Failures
 * are joined into one message.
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
 * description: 奖励奖金发放立项情况
 */
public class  CashRewardReportSaveValidator extends AbstractValidator {


    /**
     * 证件类型 - 身份证
     */
    private static final String CERT_TYPE_ID_CARD = "1";


    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Map<String, String> variables = getOption().getVariables();
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                // Only the text "true", ignoring case, marks the data as coming from the open
                // interface.
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }
            // 仅校验来源类型为 1 或由开放接口传入的数据
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData){
                continue;
            }

            List<String> errors = new ArrayList<>(10);
            // err is reused for each check. It is read right after each call, so an earlier value
            // never leaks into a later test.
            String err;

            err = SalarySupervisionDataValiFieldMsg.validateCreditCode(dataEntity.getString("uslcreditcode"),
                    // 子企业统一社会信用代码
                    ResManager.loadKDString("子企业统一社会信用代码", "CashRewardReportSaveValidator_1",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }

            String certType = dataEntity.getString("certificatetype");
            // Only certificate type "1" triggers the ID-card check. Other types pass with just the
            // credit-code check.
            if (CERT_TYPE_ID_CARD.equals(certType)) {
                err = SalarySupervisionDataValiFieldMsg.validateIdCard(dataEntity.getString("certificate"),
                        // 证件号码
                        ResManager.loadKDString("证件号码", "CashRewardReportSaveValidator_2",
                                "sihc-soehrr-opplugin"));
                if (err != null) {
                    errors.add(err);
                }
            }

            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                // At most two lines result, with the credit code first.
                addErrorMessage(extendedDataEntity, String.join("\n", errors));
            }
        }
    }
}
