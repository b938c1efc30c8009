/*
 * Before the save transaction runs, passes each entity in array order to
 * GZReportComputeService.compute so computed values are set on them.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.quickfill.GZReportComputeService;

public final class GzPersonSaveOp extends HRDataBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        DynamicObject[] datas = args.getDataEntities();
        Arrays.asList(datas).forEach(GZReportComputeService::compute);
    }

}
