/*
 * Library stand-in: data access for one entity, over the host's in-memory store. The field lists
 * are not needed: the store hands out whole rows (as copies).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads and writes the rows of one entity through MemoryStore. The field list passed to query,
 * load and loadOne is ignored, so whole rows come back rather than only the named fields.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return MemoryStore.query(entityName, filters);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return MemoryStore.query(entityName, filters);
    }

    public DynamicObject loadOne(String fields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        DynamicObject[] rows = MemoryStore.query(entityName, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.query(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return Arrays.stream(ids).map(this::loadSingle).filter(row -> row != null).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadSingle(Object id) {
        return MemoryStore.load(entityName, id);
    }

    public void save(DynamicObject[] rows) {
        MemoryStore.save(rows);
    }

    public void update(DynamicObject[] rows) {
        MemoryStore.save(rows);
    }

    public void delete(Object[] ids) {
        MemoryStore.delete(entityName, Arrays.asList(ids));
    }

    public void deleteByFilter(QFilter[] filters) {
        MemoryStore.deleteByFilter(entityName, filters);
    }
}
