/*
 * Host stand-in: the operation pipeline. It reads the operation from the project's metadata,
 * creates the bound plug-ins and runs: onPreparePropertys, onAddValidators (and the validators bound
 * in the metadata), each validator (rows with errors drop out), beforeExecuteOperationTransaction,
 * beginOperationTransaction, the operation's own work by its type, endOperationTransaction,
 * afterExecuteOperationTransaction. Types: save (store the rows), delete (remove them, refused
 * while another entity's row references them unless the option ignorerefentityids names it),
 * enable / disable (enable "1" / "0", then save), donothing. An exception or a cancel ends it as
 * failed, and the store goes back to where the transaction began.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.MemoryStore;

public class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        JSONObject operate = EntityMetadataCache.getDataEntityOperate(entity, operateKey);
        if (operate == null) {
            return fail(result, "operation not found: " + entity + "." + operateKey);
        }
        // The copy taken here is put back whole on a cancel or an exception, so this stub also
        // drops rows that other callers saved in the meantime, unlike a database rollback, which
        // undoes only the writes of the failed transaction.
        Object snapshot = MemoryStore.snapshot();
        try {
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            for (Object className : jsonArray(operate, "plugins")) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) newInstance(className);
                plugIn.setOption(operateOption);
                plugIns.add(plugIn);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorArgs));
            for (Object className : jsonArray(operate, "validators")) {
                validatorArgs.addValidator((AbstractValidator) newInstance(className));
            }
            DynamicObject[] rows = validate(validatorArgs.getValidators(), dataEntities, operateKey,
                    operate.getString("name"), operateOption, result);
            if (rows.length == 0) {
                return fail(result, null);
            }
            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operateKey, rows);
            plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(beforeArgs));
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operateKey, beforeArgs.getDataEntities());
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(beginArgs);
                if (beginArgs.isCancelOperation()) {
                    MemoryStore.restore(snapshot);
                    return fail(result, "operation cancelled: " + operateKey);
                }
            }
            rows = beginArgs.getDataEntities();
            execute(operate.getString("type"), entity, rows, operateOption);
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operateKey, rows);
            plugIns.forEach(plugIn -> plugIn.endOperationTransaction(endArgs));
            AfterOperationArgs afterArgs = new AfterOperationArgs(operateKey, rows);
            plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(afterArgs));
            return result;
        } catch (RuntimeException e) {
            if (!(e instanceof KDBizException)) {
                LOG.error("operation " + entity + "." + operateKey + " failed", e);
            }
            MemoryStore.restore(snapshot);
            return fail(result, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private static DynamicObject[] validate(List<AbstractValidator> validators, DynamicObject[] dataEntities,
                                            String operateKey, String operationName, OperateOption option,
                                            OperationResult result) {
        ExtendedDataEntity[] extended = Arrays.stream(dataEntities).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        List<ExtendedDataEntity> refused = new ArrayList<>();
        for (AbstractValidator validator : validators) {
            validator.initialize(extended, operateKey, operationName, option);
            validator.validate();
            result.getAllErrorOrValidateInfo().addAll(validator.getMessages());
            refused.addAll(validator.getRefused());
        }
        return Arrays.stream(extended).filter(row -> !refused.contains(row)).map(ExtendedDataEntity::getDataEntity)
                .toArray(DynamicObject[]::new);
    }

    private static void execute(String type, String entity, DynamicObject[] rows, OperateOption option) {
        if ("enable".equals(type) || "disable".equals(type)) {
            Arrays.stream(rows).forEach(row -> row.set("enable", "enable".equals(type) ? "1" : "0"));
        }
        if ("save".equals(type) || "enable".equals(type) || "disable".equals(type)) {
            MemoryStore.save(rows);
        } else if ("delete".equals(type)) {
            List<String> ignored = Arrays.asList(option.getVariableValue("ignorerefentityids", "").split(","));
            for (DynamicObject row : rows) {
                List<String> refs = MemoryStore.referencingEntities(entity, row.getPkValue());
                refs.removeAll(ignored);
                if (!refs.isEmpty()) {
                    throw new KDBizException("数据已被引用，不能删除：" + String.join(",", refs));
                }
            }
            MemoryStore.delete(entity, Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        }
    }

    private static JSONArray jsonArray(JSONObject operate, String key) {
        JSONArray array = operate.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private static Object newInstance(Object className) {
        try {
            return Class.forName(className.toString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    private static OperationResult fail(OperationResult result, String message) {
        result.setSuccess(false);
        if (message != null) {
            result.getAllErrorOrValidateInfo().add(new OperateInfo(message));
        }
        return result;
    }
}
