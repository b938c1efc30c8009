/*
 * Validates the reverse-check settings form. When reverse check is switched on, at least one
 * display-field row must exist and every row needs a display name. Both fields are added in
 * onPreparePropertys so the validator can read them. The checks run only for the save_donothing
 * operation key; every other operation passes untouched.
 */
package kd.sihc.soehrr.opplugin.rpttpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 反查设置单据校验，主要校验编辑参数的正确性
 */
public final class ReverseCheckOp extends HRDataBaseOp {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        evt.getFieldKeys().add("isstartcheck");
        evt.getFieldKeys().add("entryentity");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                if(!HRStringUtils.equals("save_donothing", this.getOperateKey())) {
                    return;
                }
                for(ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    //启用反查的校验
                    if (HRStringUtils.equals(dataEntity.getString("isstartcheck"), "true")){
                        DynamicObjectCollection fieldEntry = dataEntity.getDynamicObjectCollection("entryentity");
                        //为空时报错
                        if (CollectionUtils.isEmpty(fieldEntry)) {
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("请设置“反查显示字段”或关闭“启用反查”。",
                                    "ReverseCheckEdit_2", "sihc-soehrr-opplugin"));
                            // An empty entry gets only this message, since there are no rows whose
                            // names could be checked.
                            continue;
                        }
                        //“显示名称”必填
                        for (DynamicObject field : fieldEntry) {
                            if (HRStringUtils.isEmpty(field.getString("fieldalias"))) {
                                addErrorMessage(extendedDataEntity, ResManager.loadKDString("请按要求填写“显示名称”。",
                                        "ReverseCheckEdit_3", "sihc-soehrr-opplugin"));
                                // Stops at the first row without an alias, so a record gets one
                                // name error however many of its rows are blank.
                                break;
                            }
                        }
                    }
                }
            }
        });
    }
}
