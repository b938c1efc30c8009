/*
 * Validates base-level organization report entities on save. After the shared gate on sourcetype 1
 * or a true webapitag_of_datasource variable, validateCreditCode checks three credit codes: the
 * group code, the sub-enterprise code and the superior enterprise code. Each has its own localized
 * label, so a message names the field that failed. The sortcode value is then checked by
 * validateIntMaxLen with 6 as its last argument. All non-null results become one newline-joined
 * error per entity.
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
 * description: 中央企业基层单位情况上报
 *
 */
public class LevelOrgReportSaveValidator extends AbstractValidator {

    /**
     * 更新时间
     */
    private static final String FIELD_BELONG_DATETIME ="belongdatetime";

    /**
     * 统一社会信用代码
     */
    private static final String FIELD_USL_CREDIT_CODE ="uslcreditcode";
    /**
     * 所属上级企业统一社会信用代码
     */
    private static final String FIELD_SUP_CREDIT_CODE ="upuslcreditcode";
    /**
     * 是否上市企业
     */
    private static final String FIELD_LISTING_TYPE ="listingtype";
    /**
     * 子企业排序码
     */
    private static final String FIELD_ORDER_NUM ="sortcode";
    /**
     * 集团统一社会信用代码
     */
    private static final String FIELD_GROUP_USL_CREDIT_CODE ="groupuslcreditcode";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Map<String, String> variables = getOption().getVariables();
            // The flag stays false unless variables exist and webapitag_of_datasource is the text
            // "true" in any case.
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }
            // 仅校验来源类型为 1 或由开放接口传入的数据
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData) {
                // Skipped entities get no error, so their codes and sort code are never checked
                // here.
                continue;
            }

            // Up to four messages can be collected, one per check below.
            List<String> errors = new ArrayList<>();

            String groupUslCreditCode = dataEntity.getString(FIELD_GROUP_USL_CREDIT_CODE);
            // The group code uses the plain credit-code label, while the next two carry
            // sub-enterprise and superior-enterprise labels. The labels are the only thing that
            // tells the three credit-code messages apart.
            String groupUslCreditCodeError = SalarySupervisionDataValiFieldMsg.validateCreditCode(groupUslCreditCode,
                    // 统一社会信用代码
                    ResManager.loadKDString("统一社会信用代码", "LevelOrgReportSaveValidator_0",
                            "sihc-soehrr-opplugin"));
            if (groupUslCreditCodeError != null) {
                errors.add(groupUslCreditCodeError);
            }

            String uslCreditCode = dataEntity.getString(FIELD_USL_CREDIT_CODE);
            String creditCodeError = SalarySupervisionDataValiFieldMsg.validateCreditCode(uslCreditCode,
                    // 子企业统一社会信用代码
                    ResManager.loadKDString("子企业统一社会信用代码", "LevelOrgReportSaveValidator_1",
                        "sihc-soehrr-opplugin"));
            if (creditCodeError != null) {
                errors.add(creditCodeError);
            }

            String supCreditCode = dataEntity.getString(FIELD_SUP_CREDIT_CODE);
            String supCreditCodeError = SalarySupervisionDataValiFieldMsg.validateCreditCode(supCreditCode,
                    // 所属上级企业统一社会信用代码
                    ResManager.loadKDString("所属上级企业统一社会信用代码", "LevelOrgReportSaveValidator_2",
                        "sihc-soehrr-opplugin"));
            if (supCreditCodeError != null) {
                errors.add(supCreditCodeError);
            }

            String orderNum = dataEntity.getString(FIELD_ORDER_NUM);
            // The result is handled like the credit-code checks: null means no error, anything
            // else is added as a message.
            String orderNumError = SalarySupervisionDataValiFieldMsg.validateIntMaxLen(orderNum,
                    // 子企业排序码
                    ResManager.loadKDString("子企业排序码", "LevelOrgReportSaveValidator_4",
                            "sihc-soehrr-opplugin"), 6);
            if (orderNumError != null) {
                errors.add(orderNumError);
            }

            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                // Messages keep check order: group, sub-enterprise, superior, then sort code.
                addErrorMessage(extendedDataEntity, String.join("\n", errors));
            }
        }
    }
}
