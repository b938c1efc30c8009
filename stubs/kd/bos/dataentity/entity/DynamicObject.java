/*
 * Host stand-in: a data row without schema. A property is whatever was set. get and the typed
 * getters take a path: "disunit.id", "rpttpl.name", and "x_id" reads the id of reference x. A
 * reference holds a DynamicObject or a bare id; read as a long it gives the id either way. getString
 * gives the text of any value (a date as yyyy-MM-dd HH:mm:ss).
 */
package kd.bos.dataentity.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends DataEntityBase {

    private static final long serialVersionUID = 1L;

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * A property that was never set, or a path through one, gives null in this stub, unlike the
     * host's DynamicObject, which throws when the property is not part of its type.
     */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object ref = get(path.substring(0, dot));
            String rest = path.substring(dot + 1);
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get(rest);
            }
            return ref instanceof Number && "id".equals(rest) ? ref : null;
        }
        if (path.endsWith("_id")) {
            return idOf(values.get(path.substring(0, path.length() - 3)));
        }
        return null;
    }

    static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public String getString(String path) {
        Object value = idOf(get(path));
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = idOf(get(path));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof String && !((String) value).isEmpty() ? Long.parseLong((String) value) : 0L;
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            DynamicObject ref = new DynamicObject(null);
            ref.set("id", value);
            return ref;
        }
        return (DynamicObject) value;
    }

    public LocaleString getLocaleString(String path) {
        return new LocaleString(getString(path));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = values.get(key);
        if (value == null) {
            value = new DynamicObjectCollection(key);
            values.put(key, value);
        }
        return (DynamicObjectCollection) value;
    }
}
