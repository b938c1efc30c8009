/*
 * Validates employee salary report entities on save. Entities pass the shared gate when sourcetype
 * is 1 or the operation variable webapitag_of_datasource parses as true. For those, four values
 * are each handed to a SalarySupervisionDataValiFieldMsg check together with a localized field
 * label: the sub-enterprise credit code, the certificate number when the type is the ID-card code,
 * birthstr and salarydatetime. Every non-null result is kept, so one save reports all failing
 * fields at once.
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
 * description: 人员薪酬采集 保存校验器
 *
 */
public class EmpSalaryReportSaveValidator extends AbstractValidator {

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
     * 出生年月 编码
     */
    private static final String FIELD_BIRTH_YEAR_MONTH ="birthstr";
    /**
     * 发薪时间 编码
     */
    private static final String FIELD_SALARY_TIME ="salarydatetime";
    /**
     * 中长期激励工具 编码
     */
    private static final String FIELD_INCENTIVE_TOOL ="zcqjltool";

    /**
     * 证件类型 - 身份证
     */
    private static final String CERT_TYPE_ID_CARD ="1";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Variables come from the operation option and are read again for each entity. A null
            // map simply means the open-interface flag is off.
            Map<String, String> variables = getOption().getVariables();
            boolean isOpenApiData = false;
            if (variables != null) {
                String webapitagOfDatasource = variables.get("webapitag_of_datasource");
                isOpenApiData = !Strings.isNullOrEmpty(webapitagOfDatasource)
                        && Boolean.parseBoolean(webapitagOfDatasource);
            }
            // 仅校验来源类型为 1 或由开放接口传入的数据
            if (!"1".equals(dataEntity.getString("sourcetype")) && !isOpenApiData) {
                // A skipped entity adds nothing to the result, so none of its fields are reported
                // by this validator.
                continue;
            }

            List<String> errors = new ArrayList<>(10);
            String err;

            err = SalarySupervisionDataValiFieldMsg.validateCreditCode(dataEntity.getString(FIELD_USL_CREDIT_CODE),
                    // 子企业统一社会信用代码
                    ResManager.loadKDString("子企业统一社会信用代码", "EmpSalaryReportSaveValidator_1",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }

            String certType = dataEntity.getString(FIELD_CERTIFICATE_TYPE);
            // Only certificate type "1" is checked as an ID card. Any other type, including null,
            // skips the number check.
            if (CERT_TYPE_ID_CARD.equals(certType)) {
                err = SalarySupervisionDataValiFieldMsg.validateIdCard(dataEntity.getString(FIELD_CERTIFICATE),
                        // 证件号码
                        ResManager.loadKDString("证件号码", "EmpSalaryReportSaveValidator_2",
                                "sihc-soehrr-opplugin"));
                if (err != null) {
                    errors.add(err);
                }
            }

            // Birth year-month and salary time are checked for every gated entity, whatever the
            // certificate type.
            err = SalarySupervisionDataValiFieldMsg.validateBirthYearMonth(dataEntity.getString(FIELD_BIRTH_YEAR_MONTH),
                    // 出生年月
                    ResManager.loadKDString("出生年月", "EmpSalaryReportSaveValidator_3",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }

            err = SalarySupervisionDataValiFieldMsg.validateDateTime(dataEntity.getString(FIELD_SALARY_TIME),
                    // 发薪时间
                    ResManager.loadKDString("发薪时间", "EmpSalaryReportSaveValidator_4",
                            "sihc-soehrr-opplugin"));
            if (err != null) {
                errors.add(err);
            }

            // 存在校验异常，添加错误提示
            if (!errors.isEmpty()) {
                // For example, a bad credit code plus a bad salary time gives a two-line message:
                // the credit-code error, a newline, then the salary-time error.
                addErrorMessage(extendedDataEntity, String.join("\n", errors));
            }
        }
    }
}
