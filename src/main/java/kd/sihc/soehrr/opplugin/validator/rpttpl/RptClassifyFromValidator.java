/*
 * Checks report template classification entities on save, presave, presubmit and submit. Each
 * entity's code goes through RptSampleFormHelper.validateNumber, and its datastrategys entries are
 * grouped by the personbizobj of the referenced strategy, so that strategies sharing one value are
 * reported together. One entity can receive two separate error messages, one from each check.
 * Entities of any other operation are never checked.
 */
package kd.sihc.soehrr.opplugin.validator.rpttpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soehrr.business.domain.rpttpl.RptSampleFormHelper;

public class RptClassifyFromValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operateKey = getOperateKey();
        // Any other operation key leaves every entity unchecked, so a new operation that needs
        // these rules must be added to this list.
        if (HRStringUtils.equals(operateKey, "save")
                || HRStringUtils.equals(operateKey, "presave")
                || HRStringUtils.equals(operateKey, "presubmit")
                || HRStringUtils.equals(operateKey, "submit")) {
            for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                // 编码校验：编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\:?/[]<>=!
                String number = dataEntity.getString("number");
                // A true result adds the code error. The strategy check below still runs, so one
                // entity can get both messages.
                boolean  hasIllegalChar = RptSampleFormHelper.validateNumber(number,null);
                if (hasIllegalChar) {
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!，请重新录入。",
                                    "RptTplNumberOp_0", "sihc-soehrr-opplugin",new Object[0]));
                }
                // 系统取数策略校验
                DynamicObjectCollection dataStrategys = dataEntity.getDynamicObjectCollection("datastrategys");
                // Maps each personbizobj value to the names of the strategies that use it, in
                // collection order. An empty datastrategys collection leaves the map empty and
                // produces no error.
                Map<String,List<String>>  dict = new HashMap<>();
                for (DynamicObject dynamicObject : dataStrategys) {
                    DynamicObject dsObj = dynamicObject.getDynamicObject("fbasedataid");
                    String bigTable = dsObj.getString("personbizobj");
                    String dsName = dsObj.getString("name");
                    if (dict.containsKey(bigTable)){
                        List<String> list = dict.get(bigTable);
                        list.add(dsName);
                    }else {
                        List<String> list = new ArrayList<>();
                        list.add(dsName);
                        dict.put(bigTable,list);
                    }
                }
                StringBuilder errorMes = new StringBuilder();
                dict.forEach((bigTable, values) -> {
                    // Only groups with two or more names fail. For example, strategies A and B
                    // that both point at personbizobj X build the text “A”、“B” once the trailing
                    // separator is cut.
                    if (values.size()>1){
                        StringBuilder buffer = new StringBuilder();
                        values.forEach(value -> {
                            buffer.append("“").append(value).append("”").append("、");
                        });
                        if (buffer.length() > 0) {
                            buffer.deleteCharAt(buffer.length() - 1);
                        }
                        // One sentence per duplicate group is appended with no separator between
                        // them. Group order follows HashMap iteration, not the order of the
                        // entries.
                        errorMes.append(ResManager.loadKDString("系统取数策略%s的“数据源”不能相同。", "RptClassifySaveValidator_0",
                                "sihc-soehrr-formplugin", new Object[] {buffer.toString()}));
                    }
                });
                if (errorMes.length()>0){
                    this.addErrorMessage(extendedDataEntity, errorMes.toString());
                }
            }
        }
    }
}
