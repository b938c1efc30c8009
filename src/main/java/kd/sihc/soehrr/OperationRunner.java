package kd.sihc.soehrr;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.common.soess.SoessUtil;

/**
 * 运行器：做宿主的那一份工作。读取一个 JSON 文件，把 data 装入内存库，设置当前用户，
 * 对给定 id 的行执行操作，把结果和操作后的数据以 JSON 输出到标准输出。
 */
public final class OperationRunner {

    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        RequestContext.get().setCurrUserId(input.getLongValue("user"));
        JSONObject data = input.getJSONObject("data");
        if (data != null) {
            for (Map.Entry<String, Object> table : data.entrySet()) {
                for (Object row : (JSONArray) table.getValue()) {
                    MemoryStore.save(toDynamicObject(table.getKey(), (JSONObject) row));
                }
            }
        }
        JSONObject operate = input.getJSONObject("operate");
        String entity = operate.getString("entity");
        OperateOption option = OperateOption.create();
        JSONObject variables = operate.getJSONObject("variables");
        if (variables != null) {
            variables.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
        }
        // 布局表单的行取自其基础实体，作为布局表单的行交给操作
        DynamicObject[] rows = operate.getJSONArray("ids").stream().map(id -> {
            DynamicObject row = new DynamicObject(entity);
            row.getValues().putAll(MemoryStore.load(SoessUtil.getEntityByLayout(entity), id).getValues());
            return row;
        }).toArray(DynamicObject[]::new);
        OperationResult result = OperationServiceHelper.executeOperate(operate.getString("key"), entity, rows, option);

        JSONObject output = new JSONObject(true);
        output.put("success", result.isSuccess());
        output.put("messages", result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
                .collect(Collectors.toList()));
        JSONObject tables = new JSONObject(true);
        MemoryStore.all().forEach((name, list) -> tables.put(name, toJson(list)));
        output.put("data", tables);
        System.out.println(JSON.toJSONStringWithDateFormat(output, DATE_PATTERNS[0], SerializerFeature.PrettyFormat));
    }

    /** JSON 对象转为行；嵌套对象是引用（可用 $entity 指明所引用的实体），数组是分录行 */
    private static DynamicObject toDynamicObject(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(json.containsKey("$entity") ? json.getString("$entity") : entity);
        for (Map.Entry<String, Object> field : json.entrySet()) {
            Object value = field.getValue();
            if (value instanceof JSONObject) {
                value = toDynamicObject(null, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(field.getKey());
                ((JSONArray) value).forEach(item -> entries.add(toDynamicObject(field.getKey(), (JSONObject) item)));
                continue;
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                value = parseDate((String) value);
            }
            if (!"$entity".equals(field.getKey())) {
                row.set(field.getKey(), value);
            }
        }
        return row;
    }

    private static Object parseDate(String text) {
        try {
            return DateUtils.parseDateStrictly(text, DATE_PATTERNS);
        } catch (ParseException e) {
            return text;
        }
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            JSONObject json = new JSONObject(true);
            ((DynamicObject) value).getValues().forEach((key, field) -> json.put(key, toJson(field)));
            return json;
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(OperationRunner::toJson).collect(Collectors.toList());
        }
        return value;
    }
}
