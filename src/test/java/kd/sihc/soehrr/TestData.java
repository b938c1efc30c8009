/*
 * Test support over an in-memory store: reset clears it and sets the current user, and row and
 * save build entities from key-value pairs. run reloads rows by id before handing them to the same
 * operation entry point the host uses, so validators see stored state rather than the caller's
 * objects. messages flattens every error or validation message from a result.
 */
package kd.sihc.soehrr;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 测试数据：清空内存库、造行、按 id 执行操作（与宿主一样经 executeOperate）
 */
public final class TestData {

    private TestData() {
    }

    /** 清空库并设置当前用户 */
    public static void reset(long userId) {
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(userId);
    }

    /** 新行（未保存）：键值成对；List 值成为分录行 */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(entity);
        // Arguments must come in key-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    // Each list element must be a DynamicObject, otherwise the cast throws
                    // ClassCastException.
                    row.getDynamicObjectCollection(key).add((DynamicObject) item);
                }
            } else {
                // Integer literals become Long, so row(e, "id", 1) stores 1L.
                row.set(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        }
        return row;
    }

    /** 保存并返回新行 */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = row(entity, keyValues);
        MemoryStore.save(row);
        return row;
    }

    public static DynamicObject load(String entity, Object id) {
        return MemoryStore.load(entity, id);
    }

    public static DynamicObject[] query(String entity) {
        return MemoryStore.query(entity, null);
    }

    public static OperateOption option(String... keyValues) {
        OperateOption option = OperateOption.create();
        // Keys and values alternate as in row, and all of them are strings.
        for (int i = 0; i < keyValues.length; i += 2) {
            option.setVariableValue(keyValues[i], keyValues[i + 1]);
        }
        return option;
    }

    /** 按 id 从库中取行并执行操作 */
    public static OperationResult run(String operateKey, String entity, OperateOption option, Object... ids) {
        DynamicObject[] rows = Arrays.stream(ids).map(id -> load(entity, id)).toArray(DynamicObject[]::new);
        return OperationServiceHelper.executeOperate(operateKey, entity, rows, option);
    }

    public static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }
}
