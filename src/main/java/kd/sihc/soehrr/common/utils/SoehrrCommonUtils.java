/*
 * Turns an entity type's field map into a list of key-value pairs, in the iteration order of the
 * map returned by getAllFields.
 */
package kd.sihc.soehrr.common.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;
import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 通用工具
 */
public class SoehrrCommonUtils {

    /**
     * 实体元数据的全部字段，按元数据顺序：左为字段标识，右为显示名称
     */
    public static List<Pair<String, String>> getAllFields(MainEntityType entityType) {
        return entityType.getAllFields().entrySet().stream()
                .map(field -> Pair.of(field.getKey(), field.getValue())).collect(Collectors.toList());
    }
}
