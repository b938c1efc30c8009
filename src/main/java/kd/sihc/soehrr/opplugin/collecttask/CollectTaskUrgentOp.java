/*
 * Makes the bound operation load billstatus, taskstatus and solution on each data entity, and adds
 * no other logic.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 汇总表催办
 *
 */
public final class CollectTaskUrgentOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("billstatus");
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("solution");
    }

}
