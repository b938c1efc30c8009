/*
 * Host stand-in: one workflow approval record, by the user who made it.
 */
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    Long getUserId();
}
