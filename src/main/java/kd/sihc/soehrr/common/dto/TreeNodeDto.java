/*
 * Carries one node of an organisation tree as flat data: parentSeq points at the parent's seq
 * rather than holding a reference, so a tree is rebuilt by matching these numbers. A seq of 0
 * would be indistinguishable from the top-level marker.
 */
package kd.sihc.soehrr.common.dto;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description: 逐级下设任务的组织树节点
 */
public class TreeNodeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 节点序号
     */
    private long seq;

    /**
     * 上级节点序号，顶层节点为 0
     */
    private long parentSeq;

    /**
     * 节点组织
     */
    private DynamicObject org;

    /**
     * Boxed, so it can stay null when no org id has been set, unlike the primitive fields that
     * default to 0 or false.
     */
    private Long orgId;

    /**
     * 是否代填任务
     */
    private boolean insteadTask;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getParentSeq() {
        return parentSeq;
    }

    public void setParentSeq(long parentSeq) {
        this.parentSeq = parentSeq;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public boolean isInsteadTask() {
        return insteadTask;
    }

    public void setInsteadTask(boolean insteadTask) {
        this.insteadTask = insteadTask;
    }
}
