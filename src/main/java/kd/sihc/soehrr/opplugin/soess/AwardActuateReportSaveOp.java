/*
 * Prepares award actuate report records for saving. It lists the fields the save must load and
 * registers AwardActuateReportSaveValidator. Inside the save transaction, a first pass stamps
 * sourcetype "2" on every record when the operation's variables flag the data as coming from the
 * web API. A second pass fills belongdatetime from SoessUtil.formatBelongDatetime applied to
 * belongdate.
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
import kd.sihc.soehrr.opplugin.validator.soess.AwardActuateReportSaveValidator;

public final class AwardActuateReportSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(AwardActuateReportSaveOp.class);

    /**
     * belongdate is read in beginOperationTransaction, and belongdatetime and sourcetype are
     * written there, so all three must stay in this list; the credit code and certificate keys are
     * not read in this class.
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
        e.getFieldKeys().add("sourcetype");
        e.getFieldKeys().add("belongdate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new AwardActuateReportSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Variables may be null, so the flag defaults to false. Example: "true" or "TRUE" gives
        // true, while "yes", "1", an empty value or a missing key give false.
        Map<String, String> variable = getOption().getVariables();
        boolean isOpenApiData = false;
        if (variable != null) {
            String flag = variable.get("webapitag_of_datasource");
            isOpenApiData = !Strings.isNullOrEmpty(flag) && Boolean.parseBoolean(flag);
        }
        if (isOpenApiData) {
            for (final DynamicObject dataEntity : e.getDataEntities()) {
                // Overwrites any sourcetype the caller sent, for every entity in the batch.
                dataEntity.set("sourcetype", "2");
            }
        }
        for (final DynamicObject dataEntity : e.getDataEntities()) {
            String belongDatetime = SoessUtil.formatBelongDatetime(dataEntity.getDate("belongdate"));
            // A null result leaves the record's existing belongdatetime untouched.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
