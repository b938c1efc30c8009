/*
 * Prepares cash reward report records for saving and registers CashRewardReportSaveValidator for
 * them. In the save transaction every record goes through two passes over the same entity array.
 * The first sets sourcetype to "2", but only when the web API flag in the operation variables is
 * true. The second derives belongdatetime from belongdate through SoessUtil.formatBelongDatetime.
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
import kd.sihc.soehrr.opplugin.validator.soess.CashRewardReportSaveValidator;

public final class CashRewardReportSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(CashRewardReportSaveOp.class);

    /**
     * belongdate is read here, and belongdatetime and sourcetype are written by
     * beginOperationTransaction, so removing any of them from this list would break that step;
     * uslcreditcode, certificatetype and certificate are not used in this class.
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

        e.addValidator(new CashRewardReportSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // getVariables may return null; the flag is true only when webapitag_of_datasource parses
        // as "true" ignoring case, so "false", "1" or absent all mean false.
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
            // Skipped on null, so a record keeps its prior belongdatetime.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
