/*
 * Host stand-in: the base of the host's data entities (DynamicObject).
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public abstract class DataEntityBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Object getPkValue();

    public abstract String getEntityName();

    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(getEntityName());
    }
}
