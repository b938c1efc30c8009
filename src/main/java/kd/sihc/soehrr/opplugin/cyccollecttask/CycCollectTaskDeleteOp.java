/*
 * Delete operation plugin: after the base class adds its validators, it puts the two entity ids
 * below, joined with commas, into the operation option under ignorerefentityids.
 */
package kd.sihc.soehrr.opplugin.cyccollecttask;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

public final class CycCollectTaskDeleteOp extends HRCoreBaseBillOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        List<String> ignoreDelPage = Arrays.asList("soehrr_autocollrecord", "soehrr_collecttask");
        getOption().setVariableValue("ignorerefentityids", String.join(",", ignoreDelPage));
    }



}
