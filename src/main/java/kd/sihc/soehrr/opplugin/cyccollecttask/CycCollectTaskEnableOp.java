/*
 * Enable-button operation for cyclic tasks. It only registers the detail-enable validator, which
 * carries out the enabling, and overrides the transaction hook with an empty body that never calls
 * super.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.opplugin.cyccollecttask.validator.CycCollectDetailEnableValidator;

/**
 * @Description 周期任务“启用”按钮
 */
public final class CycCollectTaskEnableOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // Neither override calls super, so any validators or transaction work from the base class
        // are not added for this operation.
        e.addValidator(new CycCollectDetailEnableValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 不做操作
    }
}
