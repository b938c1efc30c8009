/*
 * Prepares employee salary report records for saving and registers EmpSalaryReportSaveValidator.
 * It asks for extra fields such as birthstr, salarydatetime and zcqjltool along with the common
 * keys. In the save transaction, a web API flag in the operation variables causes every record's
 * sourcetype to be forced to "2". A second loop then sets belongdatetime from
 * SoessUtil.formatBelongDatetime(belongdate) per record.
 */
package kd.sihc.soehrr.opplugin.soess;

import com.google.common.base.Strings;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.common.soess.SoessUtil;
import kd.sihc.soehrr.opplugin.validator.soess.EmpSalaryReportSaveValidator;

public final class EmpSalaryReportSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(EmpSalaryReportSaveOp.class);

    /**
     * belongdate, belongdatetime and sourcetype are the keys beginOperationTransaction touches, so
     * they must remain listed; birthstr, salarydatetime and zcqjltool are not read in this class.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 操作字段
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("belongdatetime");
        e.getFieldKeys().add("uslcreditcode");
        e.getFieldKeys().add("certificatetype");
        e.getFieldKeys().add("certificate");
        e.getFieldKeys().add("birthstr");
        e.getFieldKeys().add("salarydatetime");
        e.getFieldKeys().add("zcqjltool");
        e.getFieldKeys().add("sourcetype");
        e.getFieldKeys().add("belongdate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new EmpSalaryReportSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Example: variables {webapitag_of_datasource="True"} set the flag to true; a null map, an
        // empty string or "1" leave it false.
        Map<String, String> variable = getOption().getVariables();
        boolean isOpenApiData = false;
        if (variable != null) {
            String flag = variable.get("webapitag_of_datasource");
            isOpenApiData = !Strings.isNullOrEmpty(flag) && Boolean.parseBoolean(flag);
        }
        if (isOpenApiData) {
            for (final DynamicObject dataEntity : e.getDataEntities()) {
                dataEntity.set("sourcetype", "2");
            }
        }
        for (final DynamicObject dataEntity : e.getDataEntities()) {
            String belongDatetime = SoessUtil.formatBelongDatetime(dataEntity.getDate("belongdate"));
            // A null from the formatter does not clear belongdatetime; the old value stays.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
