/*
 * Sibling-app stand-in: stops the workflow processes of tasks (wf_processinstance rows of their
 * ids go from running to stopped).
 */
package kd.sihc.soebs.business.application.service.disreptask;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DisRepTaskApplicationService {

    private static final HRBaseServiceHelper PROCESS_HELPER = new HRBaseServiceHelper("wf_processinstance");

    public void stopTaskWorkFlow(DynamicObject[] tasks) {
        Object[] keys = Arrays.stream(tasks).map(task -> task.getString("id")).toArray();
        DynamicObject[] processes = PROCESS_HELPER.query("state",
                new QFilter("businesskey", "in", keys).and("state", "=", "running").toArray());
        Arrays.stream(processes).forEach(process -> process.set("state", "stopped"));
        PROCESS_HELPER.update(processes);
    }
}
