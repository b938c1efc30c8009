/*
 * Makes the bound operation load reportclassify and disunit on its data entities, and defines no
 * other behavior.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 用于启用/禁用
 *
 */
public final class FillUnitPlanEnableOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("reportclassify");
        args.getFieldKeys().add("disunit");

    }

}
