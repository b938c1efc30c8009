/*
 * Prepares migrant worker report records for saving and registers MigrantWorkerRptSaveValidator.
 * The loaded fields are limited to id, uslcreditcode, sourcetype and the two date fields. Within
 * the save transaction, a true web API flag in the operation variables sets sourcetype "2" on
 * every record. Each record's belongdatetime is then filled by SoessUtil.formatBelongDatetime from
 * its belongdate.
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
import kd.sihc.soehrr.opplugin.validator.soess.MigrantWorkerRptSaveValidator;

public final class MigrantWorkerRptSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(MigrantWorkerRptSaveOp.class);

    private static final String REPORT_TYPE_NUMBER = "soehrr_migrantworkerrpt";

    /**
     * The date and source keys are required because beginOperationTransaction reads belongdate and
     * writes belongdatetime and sourcetype.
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

        e.addValidator(new MigrantWorkerRptSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // getVariables may return null; the flag is true only for "true" in any case, so "TRUE"
        // passes but "1" or a missing key does not.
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
            // A null formatted value leaves belongdatetime as it was.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
