/*
 * Loads the number and datastrategys fields and registers RptClassifyFromValidator, so those
 * values are present on the records when the operation validates them.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.opplugin.validator.rpttpl.RptClassifyFromValidator;

public final class RptClassifyCheckNumberOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        evt.getFieldKeys().add("number");
        evt.getFieldKeys().add("datastrategys");
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new RptClassifyFromValidator());
    }
}
