/*
 * Host stand-in: the one in-memory database of the host. Rows are DynamicObjects kept per entity
 * name; like a database it hands out copies and keeps copies, so a change to a loaded row lasts
 * only when something saves it. New rows get Long ids.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    private static long nextId = 1000L;

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static synchronized DynamicObject[] query(String entity, QFilter[] filters) {
        return table(entity).values().stream().filter(row -> QFilter.matches(row, filters))
                .map(SerializationUtils::clone).toArray(DynamicObject[]::new);
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject row = id == null ? null : table(entity).get(Long.valueOf(id.toString()));
        return row == null ? null : SerializationUtils.clone(row);
    }

    public static synchronized long[] genIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }

    /** 保存：新行分配 id，id 同时写回传入的对象 */
    public static synchronized void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            if (id == 0L) {
                id = genIds(1)[0];
            }
            row.set("id", id);
            nextId = Math.max(nextId, id + 1);
            table(row.getEntityName()).put(id, SerializationUtils.clone(row));
        }
    }

    public static synchronized void delete(String entity, Collection<?> ids) {
        ids.forEach(id -> table(entity).remove(Long.valueOf(id.toString())));
    }

    public static synchronized void deleteByFilter(String entity, QFilter[] filters) {
        delete(entity, Arrays.stream(query(entity, filters)).map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    /** 引用了该行的其他实体 */
    public static synchronized List<String> referencingEntities(String entity, Object id) {
        List<String> refs = new ArrayList<>();
        tables.forEach((name, rows) -> {
            if (!name.equals(entity) && rows.values().stream().anyMatch(row -> references(row, entity, id))) {
                refs.add(name);
            }
        });
        return refs;
    }

    private static boolean references(Object value, String entity, Object id) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().anyMatch(v -> references(v, entity, id));
        }
        if (!(value instanceof DynamicObject)) {
            return false;
        }
        DynamicObject row = (DynamicObject) value;
        if (entity.equals(row.getEntityName()) && Objects.equals(String.valueOf(row.getPkValue()), String.valueOf(id))) {
            return true;
        }
        return row.getValues().values().stream().anyMatch(v -> references(v, entity, id));
    }

    public static synchronized Map<String, List<DynamicObject>> all() {
        Map<String, List<DynamicObject>> all = new LinkedHashMap<>();
        tables.forEach((name, rows) -> all.put(name, new ArrayList<>(rows.values())));
        return all;
    }

    public static synchronized Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((name, rows) -> copy.put(name, new LinkedHashMap<>(rows)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) snapshot;
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
        nextId = 1000L;
    }
}
