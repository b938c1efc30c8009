/*
 * Host stand-in: reads the project's metadata resource soehrr-metadata.json: per entity its
 * operations (type, name, plug-ins, validators) and its fields (key to display name).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class EntityMetadataCache {

    private static final JSONObject METADATA = read();

    private static JSONObject read() {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/soehrr-metadata.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JSONObject entity(String name) {
        JSONObject entity = name == null ? null : METADATA.getJSONObject(name);
        return entity == null ? new JSONObject() : entity;
    }

    public static MainEntityType getDataEntityType(String name) {
        Map<String, String> fields = new LinkedHashMap<>();
        JSONObject json = entity(name).getJSONObject("fields");
        if (json != null) {
            json.forEach((key, value) -> fields.put(key, String.valueOf(value)));
        }
        return new MainEntityType(name, fields);
    }

    /** 操作元数据：type、name、plugins、validators；未定义时为 null */
    public static JSONObject getDataEntityOperate(String entity, String operateKey) {
        JSONObject operations = entity(entity).getJSONObject("operations");
        return operations == null ? null : operations.getJSONObject(operateKey);
    }
}
