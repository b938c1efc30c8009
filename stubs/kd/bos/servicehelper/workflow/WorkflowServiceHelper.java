/*
 * Host stand-in: workflow data kept in the store. Approval record groups are wf_approvalrecord rows
 * (businesskey, decisiontype, entry items with userid), in id order; processes are
 * wf_processinstance rows (businesskey, state: running while in process).
 */
package kd.bos.servicehelper.workflow;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class WorkflowServiceHelper {

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        DynamicObject[] groups = MemoryStore.query("wf_approvalrecord", new QFilter("businesskey", "=", businessKey).toArray());
        return Arrays.stream(groups).sorted(Comparator.comparingLong(group -> group.getLong("id"))).map(group -> new IApprovalRecordGroup() {
            @Override
            public String getGroupDecisionType() {
                return group.getString("decisiontype");
            }

            @Override
            public List<IApprovalRecordItem> getChildren() {
                return group.getDynamicObjectCollection("items").stream()
                        .map(item -> (IApprovalRecordItem) () -> item.getLong("userid")).collect(Collectors.toList());
            }
        }).collect(Collectors.toList());
    }

    public static boolean inProcess(String businessKey) {
        return MemoryStore.query("wf_processinstance",
                new QFilter("businesskey", "=", businessKey).and("state", "=", "running").toArray()).length > 0;
    }
}
