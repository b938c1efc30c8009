/*
 * Host stand-in: hands out new ids from the store.
 */
package kd.bos.servicehelper;

import kd.bos.orm.MemoryStore;

public class DBServiceHelper {

    public static long[] genLongIds(String entity, int count) {
        return MemoryStore.genIds(count);
    }
}
