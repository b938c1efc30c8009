/*
 * Host stand-in: a group of workflow approval records (one decision, its items).
 */
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {

    String getGroupDecisionType();

    List<IApprovalRecordItem> getChildren();
}
