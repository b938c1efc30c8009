/*
 * Regenerates fill tasks from the solutions passed as a Base64-serialized operation option. The
 * incoming tasks are grouped by solution and each gets the solution's isfastautofill. Using the
 * solution's fill unit plan, each task gets an org alias and one copy per instead-unit. The copies
 * and the originals replace the operation's data entities and are handed, with the solutions, to
 * the application service for updating. After the transaction, the same option and the final
 * entities are used to sync the read fill data.
 */
package kd.sihc.soehrr.opplugin.filltask;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.application.report.FillTaskApplicationService;
import kd.sihc.soehrr.business.queryservice.FillUnitPalnQueryService;

/**
 * 重新生成
 *
 */
public final class UpdateFillTaskOp extends HRDataBaseOp {

    private static final Log log = LogFactory.getLog(UpdateFillTaskOp.class);

    private final FillUnitPalnQueryService FILL_UNIT_PLAN_QUERY_SERVICE = new FillUnitPalnQueryService();

    private static final FillTaskApplicationService FILL_TASK_APP_SVC = new FillTaskApplicationService();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        DynamicObject[] tasks = args.getDataEntities();

        // Expects variable_solutions in the operation options; the deserialized solution array
        // drives all of the regeneration below.
        DynamicObject[] solutions = SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("variable_solutions"));

        // Holds only the generated copies at first; the original tasks are appended after the
        // loop.
        List<DynamicObject> taskList = Lists.newArrayListWithExpectedSize(16);
        // Used only to create empty soehrr_filltask objects that receive the copies.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soehrr_filltask");
        //组织各个上报任务
        for (DynamicObject solution : solutions) {
            long reportclassify = solution.getLong("reportclassify.id");
            long disunitId = solution.getLong("disunit.id");

            // A task belongs to a solution when its solution field equals the solution id. A task
            // that matches no solution gets no isfastautofill and no copies but is still kept in
            // the final list.
            List<DynamicObject> solutionFillTasks = Arrays.stream(tasks).filter(ft -> ft.getLong("solution") == solution.getLong("id")).collect(Collectors.toList());
            for (DynamicObject task : solutionFillTasks) {
                task.set("isfastautofill", solution.get("isfastautofill"));
            }

            List<Long> exeunitIDs = solutionFillTasks.stream().map(task -> task.getLong("exeunit")).collect(Collectors.toList());

            //按填报计划调整上报任务：设置机构别名，并为每个被替代单位复制生成新的上报任务
            Map<Long, DynamicObject> collectTaskPlan = FILL_UNIT_PLAN_QUERY_SERVICE.queryInsteadunits(disunitId, reportclassify, exeunitIDs);
            if (HRMapUtils.isEmpty(collectTaskPlan)) {
                continue;
            }
            for (DynamicObject task : solutionFillTasks) {
                long exeunitId = task.getLong("exeunit");
                DynamicObject fillUnitPlan = collectTaskPlan.get(exeunitId);

                // A task whose exeunit has no plan entry keeps its current orgalias and gets no
                // copies.
                if (HRObjectUtils.isEmpty(fillUnitPlan)) {
                    continue;
                }

                String orgalias = fillUnitPlan.getString("orgalias");
                task.set("orgalias", orgalias);

                DynamicObjectCollection insteadunit = fillUnitPlan.getDynamicObjectCollection("insteadunit");
                List<Long> insteadunits = insteadunit.stream().map(unit -> unit.getLong("fbasedataid_id")).collect(Collectors.toList());
                // An empty instead-unit list still leaves the alias set above on the task.
                if (insteadunits.size() <= 0)
                    continue;

                // Example: a task with instead-units [u1, u2] yields two copies, each with a new
                // billno, its own insteadunit and isinsteadtask set to true, while the original
                // task is kept as it is.
                for (Long unitId : insteadunits) {
                    //为被替代单位生成数据
                    DynamicObject copyObj = serviceHelper.generateEmptyDynamicObject();
                    // The copy is made before billno and the instead fields are set, so those
                    // writes replace the values copied from the source task.
                    HRDynamicObjectUtils.copy(task, copyObj);
                    // 生成新的单据编号
                    long orgId = task.getLong("org.id");
                    // The number comes from the soehrr_filltask code rule, evaluated against the
                    // copy and the source task's org id.
                    String number = CodeRuleServiceHelper.getNumber("soehrr_filltask", copyObj, String.valueOf(orgId));
                    copyObj.set("billno", number);

                    copyObj.set("insteadunit", unitId);
                    copyObj.set("isinsteadtask", true);

                    taskList.add(copyObj);
                }
            }
        }

        taskList.addAll(Arrays.asList(tasks));
        // The operation's data entities are replaced with the copies followed by the originals, so
        // later phases, including afterExecuteOperationTransaction, see the full set.
        args.setDataEntities(taskList.toArray(new DynamicObject[0]));

        // Receives the same combined list that was just set as the data entities.
        FillTaskApplicationService.updateFillTask(solutions, taskList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] tasks = args.getDataEntities();
        // Deserialized again from the same option, since nothing is carried over from the
        // transaction phase in a field.
        DynamicObject[] solutions = SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("variable_solutions"));

        FILL_TASK_APP_SVC.syncReadFillTaskFillData(solutions, Arrays.asList(tasks));
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
    }
}
