/*
 * Prepares level organisation report records for saving and registers LevelOrgReportSaveValidator.
 * Its field list covers several credit codes, listingtype and sortcode besides the shared keys.
 * During the transaction, if the operation variables carry a true web API flag, each record's
 * sourcetype becomes "2". Every record's belongdatetime is then rebuilt from its belongdate via
 * SoessUtil.formatBelongDatetime.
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
import kd.sihc.soehrr.opplugin.validator.soess.LevelOrgReportSaveValidator;

public final class LevelOrgReportSaveOp extends HRDataBaseOp {
    private static final Log log = LogFactory.getLog(LevelOrgReportSaveOp.class);

    /**
     * beginOperationTransaction needs belongdate loaded and writes belongdatetime and sourcetype;
     * upuslcreditcode, groupuslcreditcode, listingtype and sortcode are not read in this class.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // 操作字段
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("belongdatetime");
        e.getFieldKeys().add("uslcreditcode");
        e.getFieldKeys().add("upuslcreditcode");
        e.getFieldKeys().add("listingtype");
        e.getFieldKeys().add("sortcode");
        e.getFieldKeys().add("sourcetype");
        e.getFieldKeys().add("groupuslcreditcode");
        e.getFieldKeys().add("belongdate");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new LevelOrgReportSaveValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // The flag counts only when webapitag_of_datasource is "true" ignoring case; a null map or
        // any other text keeps it false.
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
            // Null results are skipped, so the stored belongdatetime survives.
            if (belongDatetime != null) {
                dataEntity.set("belongdatetime", belongDatetime);
            }
        }
    }
}
