/*
 * Marks a summary report as the final version. It asks for the collecttask, isfinalversion and
 * sumstatus fields to be loaded and registers SetFinalVersionValidator. Inside the operation
 * transaction it collects the selected entities' ids and passes the first one to SumTaskService
 * for the "setfinalvarsion" operation key.
 */
package kd.sihc.soehrr.opplugin.sumreport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.SumTaskService;
import kd.sihc.soehrr.opplugin.validator.sumreport.SetFinalVersionValidator;

public final class SetFinalVersionOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Declaring these keys makes the platform fill them on the entities that reach the
        // validator and this plugin.
        evt.getFieldKeys().add("collecttask");
        //是否终版
        evt.getFieldKeys().add("isfinalversion");
        //汇总状态
        evt.getFieldKeys().add("sumstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new SetFinalVersionValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // Only this operation key triggers the update. Other keys bound to this plugin get just
        // the base transaction handling.
        if ("setfinalvarsion".equals(args.getOperationKey())){
            List<Long> ids = new ArrayList<>(args.getDataEntities().length);
            Arrays.asList(args.getDataEntities()).forEach(entity -> ids.add(entity.getLong("id")));
            SumTaskService.ins().setSumFinalVersion(ids.get(0));
        }
    }
}
