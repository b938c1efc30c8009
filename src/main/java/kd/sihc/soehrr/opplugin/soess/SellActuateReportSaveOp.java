/*
 * Prepares sell actuate report records for saving and attaches SellActuateReportSaveValidator.
 * Besides the shared keys it loads certificate fields and equitycreditcode. In the transaction,
 * records get sourcetype "2" when the operation variables carry a true web API flag. Every record
 * then gets belongdatetime from SoessUtil.formatBelongDatetime applied to belongdate, in a second
 * loop over the same entities.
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
import kd.sihc.soehrr.opplugin.validator.soess.SellActuateReportSaveValidator;

public final class SellActuateReportSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(SellActuateReportSaveOp.class);

    /**
     * beginOperationTransaction reads belongdate and writes belongdatetime and sourcetype, so
     * these stay listed; equitycreditcode and the certificate keys are not read in this class.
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
        e.getFieldKeys().add("equitycreditcode");
        e.getFieldKeys().add("belongdate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new SellActuateReportSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Example: a flag of "true" marks API data; null variables, "" or "no" leave sourcetype as
        // supplied.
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
            // When the formatter returns null, the record keeps its existing belongdatetime.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
