/*
 * Prepares manpower cost report records for saving with ManpowerCostReportSaveValidator attached.
 * Only the minimal keys are loaded: id, the two date fields, uslcreditcode and sourcetype. In the
 * transaction, a true web API flag in the operation variables sets sourcetype "2" on all records.
 * A second pass derives belongdatetime from belongdate with SoessUtil.formatBelongDatetime.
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
import kd.sihc.soehrr.opplugin.validator.soess.ManpowerCostReportSaveValidator;

public final class ManpowerCostReportSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(ManpowerCostReportSaveOp.class);

    /**
     * belongdate, belongdatetime and sourcetype are read or written later in this class;
     * uslcreditcode is not.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 操作字段
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("belongdatetime");
        e.getFieldKeys().add("uslcreditcode");
        e.getFieldKeys().add("sourcetype");
        e.getFieldKeys().add("belongdate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new ManpowerCostReportSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Null variables or a flag other than "true" in any case, e.g. "yes", mean the records are
        // not treated as API data.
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
            // Only non-null formatted values replace belongdatetime.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
