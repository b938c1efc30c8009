/*
 * Maps detail-fill operation keys to the permission item id each one requires; the three constants
 * shown share the same item id.
 */
package kd.sihc.soehrr.common.enums;

import java.util.Arrays;

/**
 * description: 明细填报操作对应的“数据填报任务”权限项
 */
public enum DetailFillPermitemEnum {

    /** 提交：修改权限 */
    SUBMIT("submit", "479581238db736dd"),

    /** 撤回：修改权限 */
    UNSUBMIT("unsubmit", "479581238db736dd"),

    /** 引用数据：修改权限 */
    IMPORTDATA("importdata", "479581238db736dd");

    private final String operateKey;

    private final String permItemId;

    DetailFillPermitemEnum(String operateKey, String permItemId) {
        this.operateKey = operateKey;
        this.permItemId = permItemId;
    }

    /**
     * 操作对应的权限项ID，未对应时为 null
     */
    public static String getPermItemIdByOperateKey(String operateKey) {
        // Matching is exact and case-sensitive; a null or unknown key finds nothing and yields
        // null.
        return Arrays.stream(values()).filter(item -> item.operateKey.equals(operateKey))
                .map(item -> item.permItemId).findFirst().orElse(null);
    }
}
