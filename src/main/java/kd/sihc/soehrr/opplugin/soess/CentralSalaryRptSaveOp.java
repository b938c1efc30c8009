/*
 * Prepares central salary report records for saving and attaches CentralSalaryRptSaveValidator.
 * The fields loaded here include creditcode, executivepost and paymonthcnt besides the shared date
 * and source keys. Within the transaction, records flagged as web API data by the operation
 * variables get sourcetype "2". Every record then gets belongdatetime computed from belongdate by
 * SoessUtil.formatBelongDatetime, in a second loop over the same entities.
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
import kd.sihc.soehrr.opplugin.validator.soess.CentralSalaryRptSaveValidator;

public final class CentralSalaryRptSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(CentralSalaryRptSaveOp.class);

    private static final String REPORT_TYPE_NUMBER = "soehrr_centralsalaryrpt";

    /**
     * beginOperationTransaction reads belongdate and writes belongdatetime and sourcetype, so
     * those keys must be loaded; the remaining keys are not read in this class.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 操作字段
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("belongdatetime");
        e.getFieldKeys().add("creditcode");
        e.getFieldKeys().add("certificatetype");
        e.getFieldKeys().add("certificate");
        e.getFieldKeys().add("executivepost");
        e.getFieldKeys().add("paymonthcnt");
        e.getFieldKeys().add("sourcetype");
        e.getFieldKeys().add("belongdate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new CentralSalaryRptSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // With no variables map, or a flag that is not "true" in any letter case, e.g. "yes", the
        // records are treated as non‑API data and sourcetype is left unchanged.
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
            // Only a non-null formatted value is written; otherwise the stored belongdatetime
            // remains.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
