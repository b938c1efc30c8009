/*
 * Operation plugin for cyclic collection tasks. It adds the fields its validators read to the load
 * list and registers the enable and save validators. For the enablesave key, it marks every entity
 * enabled with status C inside the transaction.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.opplugin.cyccollecttask.validator.CycCollectEnableValidator;
import kd.sihc.soehrr.opplugin.cyccollecttask.validator.CycCollectSaveValidator;

/**
 * @desc 周期任务操作插件
 */
public final class CycCollectTaskOp extends HRDataBaseOp {

    private final static Log LOG = LogFactory.getLog(CycCollectTaskOp.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        // The keys added here are loaded onto the data entities before validation, and
        // CycCollectEnableValidator reads the taskfillobjs rows with their rpttpl, disunit,
        // reportclassify, msgtemplate and isfastautofill.
        super.onPreparePropertys(args);

        args.getFieldKeys().add("taskfillobjs");
        args.getFieldKeys().add("taskfillobjs.rpttpl");
        args.getFieldKeys().add("disunit");
        args.getFieldKeys().add("reportclassify");
        args.getFieldKeys().add("msgtemplate");
        args.getFieldKeys().add("isfastautofill");
        args.getFieldKeys().add("status");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // Without a super call, only these two validators run for the operations bound to this
        // plugin.
        e.addValidator(new CycCollectEnableValidator());
        e.addValidator(new CycCollectSaveValidator());
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        LOG.info("CycCollectTaskSaveOp.beginOperationTransaction end setValue....");
        for (DynamicObject dataEntity : args.getDataEntities()) {
            // The key test sits inside the loop, so for any other key the loop runs without
            // changing anything; enablesave is the key that CycCollectDetailEnableValidator
            // executes.
            if ("enablesave".equals(args.getOperationKey())) {
                dataEntity.set("enable", "1");
                dataEntity.set("status", "C");
            }
        }
    }
}
