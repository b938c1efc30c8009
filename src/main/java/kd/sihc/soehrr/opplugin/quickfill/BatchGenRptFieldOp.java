/*
 * Creates soehrr_reportfield records for every field of the entity named in the first selected
 * record's objid. Fields in a fixed ignore list and field numbers already stored for that objid
 * are skipped. New records get sort values 1, 11, 21 and so on, take the purpose when one is
 * given, and are saved in one batch.
 */
package kd.sihc.soehrr.opplugin.quickfill;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.common.utils.SoehrrCommonUtils;

import org.apache.commons.lang3.tuple.Pair;

public final class BatchGenRptFieldOp extends HRDataBaseOp {

    private final HRBaseServiceHelper reportFieldService = HRBaseServiceHelper.create("soehrr_reportfield");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        args.getFieldKeys().add("objid");
        args.getFieldKeys().add("purpose");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] reportFields = args.getDataEntities();
        // Only the first selected record is read; objid and purpose of any other records play no
        // part.
        DynamicObject reportField = reportFields[0];
        String entityNumber = reportField.getString("objid");
        // An empty objid stops the operation with a business exception before any metadata is
        // looked up.
        if (HRStringUtils.isEmpty(entityNumber)) {
            throw new KDBizException(ResManager.loadKDString("请先填写字段“对象标识”后重试。", "BatchGenRptFieldOp_0",
                    "sihc-soehrr-opplugin", new Object[0]));
        }
        String purpose = reportField.getString("purpose");
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<Pair<String, String>> allFields = SoehrrCommonUtils.getAllFields(mainEntityType);
        // These audit and task-context fields never become report fields.
        List<String> ignores = Lists.newArrayList("creator", "createtime", "modifier", "modifytime",
                "description", "reportclassify", "collecttask", "filltask", "fillunit", "startdate", "enddate",
                "fillbusinessstatus", "ordernum", "employee", "boid");
        List<DynamicObject> newRptFields = Lists.newArrayListWithExpectedSize(allFields.size());
        QFilter qFilter = new QFilter("objid", "=", entityNumber);
        // Only the numbers of report fields already stored for this objid are loaded, so running
        // the operation twice adds nothing the second time.
        DynamicObject[] queryRptFields = reportFieldService.load("number", new QFilter[]{qFilter});
        List<String> queryFieldNumbers = Arrays.stream(queryRptFields).map(field -> field.getString("number")).collect(Collectors.toList());
        // Sort starts at 1 and steps by 10 per created field only; with fields a (ignored), b and
        // c, b gets 1 and c gets 11.
        int index = 1;
        for (Pair<String, String> fieldPair : allFields) {
            String fieldKey = fieldPair.getLeft();
            if (ignores.contains(fieldKey) || queryFieldNumbers.contains(fieldKey)) {
                // 跳过忽略的字段和已存在的字段
                continue;
            }
            DynamicObject fieldObject = reportFieldService.generateEmptyDynamicObject();
            fieldObject.set("number", fieldKey);
            fieldObject.set("name", fieldPair.getRight());
            fieldObject.set("objid", entityNumber);
            fieldObject.set("sort", index);
            index += 10;
            // An empty purpose leaves the new record's purpose at its default.
            if (HRStringUtils.isNotEmpty(purpose)) {
                fieldObject.set("purpose", purpose);
            }
            newRptFields.add(fieldObject);
        }
        // When every field is skipped, an empty array is passed to save.
        reportFieldService.save(newRptFields.toArray(new DynamicObject[0]));
    }
}
