/*
 * Publishes a collect task and builds the tasks below it, one level at a time, from a tree of
 * organisation nodes. The tree arrives Base64-serialized in the "allLevel_treeNodes" option and is
 * indexed by parent seq. beginOperationTransaction fills the root's empty execution and fill units
 * from the top nodes. It then recurses to build one unsaved child task for each non-instead node
 * that has children. It saves the children in one batch and publishes root and children together.
 * Only after a successful publish does it repoint matching fill tasks through hatchsolution.
 * NodeContext carries each child and its parent id from the recursion to that last step.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sihc.soehrr.business.domain.collecttask.CollectTaskService;
import kd.sihc.soehrr.common.dto.TreeNodeDto;

/**
 * 按各级提报任务-汇总表逐级下设提报任务
 *
 */
public class AllLevelCollTaskPublishOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(AllLevelCollTaskPublishOp.class);

    /**
     * Helper for the collect task entity; it creates the empty child tasks and saves them in one
     * batch.
     */
    private static final HRBaseServiceHelper COLLECT_TASK_HELPER = new HRBaseServiceHelper("soehrr_collecttask");

    /**
     * Helper for fill tasks, which are only queried and updated after publishing.
     */
    private static final HRBaseServiceHelper FILL_TASK_HELPER = new HRBaseServiceHelper("soehrr_filltask");

    /**
     * Pairs a child task built by the recursion with the id of the task it was built under, so the
     * hatchsolution update can run after publishing without walking the tree again.
     */
    private static class NodeContext {

        final DynamicObject collTask;

        final long parentCollTaskId;

        NodeContext(DynamicObject collTask, long parentCollTaskId) {
            this.collTask = collTask;
            this.parentCollTaskId = parentCollTaskId;
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These are the root fields the operation reads or copies into children, including the
        // nested fillunits and rpttpl of each taskfillobjs entry, so they must be loaded on the
        // data entity.
        e.getFieldKeys()
                .addAll(Arrays.asList("idlinks", "ifinform", "islarge", "name", "org", "creator", "modifier", "year",
                        "starttime", "endtime", "desc", "ismsg", "reporttype", "isfastautofill", "reportclassify",
                        "disunit", "issuefillunitlevel", "taskfillobjs", "taskfillobjs.fillunits",
                        "taskfillobjs.rpttpl", "exeunits"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        // Only the first data entity is treated as the root; any further entities are ignored.
        DynamicObject rootCollectTask = args.getDataEntities()[0];
        if (HRObjectUtils.isEmpty(rootCollectTask)) {
            LOG.error("AllLevelCollTaskPublishOp: rootCollectTask not found");
            args.setCancelOperation(true);
            return;
        }

        // 树形节点（含 insteadTask 标记）
        List<TreeNodeDto> treeNodes =
                SerializationUtils.deSerializeFromBase64(getOption().getVariableValue("allLevel_treeNodes"));

        // A missing option or an empty tree cancels the whole operation before anything is built
        // or saved.
        if (treeNodes == null || treeNodes.isEmpty()) {
            LOG.error("AllLevelCollTaskPublishOp: treeNodes is null or empty");
            args.setCancelOperation(true);
            return;
        }

        // 构建 parentSeq → List<node> 映射
        Map<Long, List<TreeNodeDto>> childrenMap = buildChildrenMap(treeNodes);

        // 存储每个非叶子节点对应的 NodeContext，发布后用于更新 fillTask
        List<NodeContext> nodeContextList = new ArrayList<>();

        // 需要发布的 collectTask 列表（根 task + 所有非叶子下级 task）
        List<DynamicObject> collTasksToPublish = new ArrayList<>();

        // 根节点也纳入发布列表
        collTasksToPublish.add(rootCollectTask);

        // 查找顶层节点（parentSeq == 0 且非 instead 的节点）
        List<TreeNodeDto> topNodes =
                treeNodes.stream().filter(n -> n.getParentSeq() == 0L && !n.isInsteadTask()).collect(Collectors.toList());

        // 根任务的 exeunits 为空时设为顶层节点
        DynamicObjectCollection exeUnits = rootCollectTask.getDynamicObjectCollection("exeunits");
        // Existing execution units are kept; the top nodes are used only when the root has none.
        // Top nodes whose org is null are skipped.
        if (CollectionUtils.isEmpty(exeUnits)) {
            setExeUnits(rootCollectTask, topNodes);
        }

        // 根任务 taskfillobjs 的 fillunits 为空时设为顶层节点
        DynamicObjectCollection rootTaskFillObjs = rootCollectTask.getDynamicObjectCollection("taskfillobjs");
        if (rootTaskFillObjs != null && !rootTaskFillObjs.isEmpty()) {
            for (DynamicObject fillObj : rootTaskFillObjs) {
                DynamicObjectCollection fillUnitColl = fillObj.getDynamicObjectCollection("fillunits");
                // Only entries whose fillunits are empty get one unit per top node; entries that
                // already have units are left as they are.
                if (CollectionUtils.isEmpty(fillUnitColl) && !topNodes.isEmpty()) {
                    // 重建 fillunits：使用 topNodes 中的 Organization 单据
                    for (TreeNodeDto topNode : topNodes) {
                        DynamicObject fillUnit = fillUnitColl.addNew();
                        fillUnit.set("fbasedataid", topNode.getOrg()); // Organization 单据，收单单位即顶层节点
                    }
                    LOG.info("AllLevelCollTaskPublishOp: rebuilt {} fillunits for rootTaskFillObj from topNodes",
                            fillUnitColl.size());
                }
            }
        }

        // 收集所有非叶子节点的下级 collectTask（先独立保存，再统一发布）
        List<DynamicObject> childCollTasksToSave = new ArrayList<>();
        for (TreeNodeDto topNode : topNodes) {
            // The root is passed as parent, so each top node's task is built under the root and
            // its parent id becomes the root's id.
            collectNonLeafNodes(topNode, rootCollectTask, childrenMap, childCollTasksToSave, collTasksToPublish,
                    nodeContextList);
        }

        // 保存所有下级 collectTask
        if (!childCollTasksToSave.isEmpty()) {
            // All children are saved in a single call before any publishing, and in the order the
            // recursion added them.
            COLLECT_TASK_HELPER.save(childCollTasksToSave.toArray(new DynamicObject[0]));
            LOG.info("AllLevelCollTaskPublishOp: saved {} child collectTasks", childCollTasksToSave.size());
        }

        // 通过 CollectTaskService 正式发布根任务和所有下级任务
        if (!collTasksToPublish.isEmpty()) {
            try {
                // The array holds the root first, then the children in depth-first pre-order,
                // which is the order they were collected.
                CollectTaskService.ins().doPublishCollectTasks(collTasksToPublish.toArray(new DynamicObject[0]));
            }
            catch (Exception e) {
                LOG.error("AllLevelCollTaskPublishOp: doPublishCollectTasks failed", e);
                // A publish failure cancels the operation and returns early, so no fill task's
                // hatchsolution is changed.
                args.setCancelOperation(true);
                return;
            }
            LOG.info("AllLevelCollTaskPublishOp: published {} collectTasks via service", collTasksToPublish.size());
        }

        // 按 nodeContextList 更新选人节点的 hatchsolution
        for (NodeContext ctx : nodeContextList) {
            // This runs only after a successful publish, because it looks up fill tasks filed
            // under each child's parent task.
            updateFillTaskHatchsolution(ctx);
        }
    }

    /**
     * 递归遍历树，若节点有下级，则创建下级 collectTask 并对非 instead 下级继续递归
     * 
     * @param allCollTasksToPublish
     *            待发布任务收集列表
     * @param nodeContextList
     *            用于暂存每个非叶子节点及对应 parentCollTaskId，供发布后更新 fillTask
     */
    private void collectNonLeafNodes(TreeNodeDto node, DynamicObject parentCollTask,
                                     Map<Long, List<TreeNodeDto>> childrenMap, List<DynamicObject> childCollTasksToSave,
                                     List<DynamicObject> allCollTasksToPublish, List<NodeContext> nodeContextList) {

        // instead 节点不创建下级 collectTask
        if (node.isInsteadTask()) {
            // An instead node gets no task, so nothing below it is visited.
            return;
        }

        // 获取子节点：非 instead（可发任务）和 instead
        List<TreeNodeDto> children = childrenMap.getOrDefault(node.getSeq(), new ArrayList<>());
        // Nodes that never appear as a parent are absent from the map, so they get an empty list.
        List<TreeNodeDto> normalChildren = children.stream().filter(c -> !c.isInsteadTask()).collect(Collectors.toList());
        List<TreeNodeDto> insteadChildren = children.stream().filter(TreeNodeDto::isInsteadTask).collect(Collectors.toList());

        // A node counts as a leaf only if it has no children at all. A node whose children are all
        // instead nodes still gets a task, but its fillunits and exeunits then come out empty.
        // Example: seq 5 with only child seq 7 (instead) gives a task with no execution units.
        if (normalChildren.isEmpty() && insteadChildren.isEmpty()) {
            // 叶子节点，不需要创建下级 collectTask
            return;
        }

        // 构建并暂存下级 collectTask（由调用方独立保存，再统一发布）
        DynamicObject childCollTask = buildChildCollectTask(node, parentCollTask, normalChildren);
        if (childCollTask == null) {
            // This unchecked exception escapes the transaction handler. Unlike the caught publish
            // failure, it does not merely set the cancel flag.
            throw new RuntimeException("AllLevelCollTaskPublishOp: buildChildCollectTask failed, orgId=" + node.getOrgId());
        }
        childCollTasksToSave.add(childCollTask);

        allCollTasksToPublish.add(childCollTask);
        // The parent id is read from the in-memory parent. For first-level children this is the
        // root's id; deeper parents already carry an id from genLongIds.
        nodeContextList.add(new NodeContext(childCollTask, parentCollTask.getLong("id")));

        // 非 instead 节点继续递归，构建多层下级 collectTask
        for (TreeNodeDto child : normalChildren) {
            // The new child becomes the parent for the next level, so grandchildren copy its
            // fields and extend its idlinks.
            collectNonLeafNodes(child, childCollTask, childrenMap, childCollTasksToSave, allCollTasksToPublish,
                    nodeContextList);
        }
    }

    /**
     * 创建下级 collectTask DynamicObject，继承父任务信息，taskfillobjs 重建 fillunits，exeunits 填入可发任务下级单位，塞入 idlinks，
     * tasksource=1
     *
     * <p>
     * 返回的 {@link DynamicObject} 尚未落库，由调用方统一保存和发布。
     * </p>
     */
    private DynamicObject buildChildCollectTask(TreeNodeDto node, DynamicObject parentCollTask,
                                                List<TreeNodeDto> normalChildren) {
        DynamicObject childCollTask = COLLECT_TASK_HELPER.generateEmptyDynamicObject();

        // 主动生成 ID
        long newId = DBServiceHelper.genLongIds("soehrr_collecttask", 1)[0];
        // The id is assigned before saving so that idlinks can contain it and nested children can
        // record it as their parent id.
        childCollTask.set("id", newId);

        // 塞入 idlinks：parent.idlinks + "," + newId
        String idlinks = parentCollTask.getString("idlinks");
        // idlinks is the chain of ids from the top. Example: parent "100" and new id 205 give
        // "100,205"; a grandchild 310 then gets "100,205,310".
        childCollTask.set("idlinks", idlinks + "," + newId);

        // 继承父任务基础字段
        childCollTask.set("name", parentCollTask.get("name"));
        // These fields are copied from the direct parent, which for deeper levels is itself a
        // copy, so values flow unchanged down the tree.
        childCollTask.set("org", parentCollTask.getDynamicObject("org"));
        childCollTask.set("year", parentCollTask.get("year"));
        childCollTask.set("starttime", parentCollTask.get("starttime"));
        childCollTask.set("endtime", parentCollTask.get("endtime"));
        childCollTask.set("desc", parentCollTask.get("desc"));
        childCollTask.set("ismsg", parentCollTask.get("ismsg"));
        childCollTask.set("reporttype", parentCollTask.get("reporttype"));
        childCollTask.set("isfastautofill", parentCollTask.get("isfastautofill"));
        childCollTask.set("reportclassify", parentCollTask.getDynamicObject("reportclassify"));
        childCollTask.set("islarge", parentCollTask.get("islarge"));
        // 直接从 TreeNodeDto 获取 org
        DynamicObject nodeOrg = node.getOrg();
        if (nodeOrg == null) {
            // 兜底：org 为 null 时回退到父任务的 disunit
            nodeOrg = parentCollTask.getDynamicObject("disunit");
            LOG.warn("AllLevelCollTaskPublishOp: org is null, orgId={}, fallback to parent disunit", node.getOrgId());
        }
        childCollTask.set("disunit", nodeOrg);
        // Every task built here gets tasksource 1 and starts in status "A".
        childCollTask.set("tasksource", 1);
        childCollTask.set("issuefillunitlevel", parentCollTask.get("issuefillunitlevel"));
        // 下级任务初始设为草稿状态
        childCollTask.set("status", "A"); // 草稿
        childCollTask.set("enable", "1"); // 启用
        childCollTask.set("creator", parentCollTask.get("creator"));
        childCollTask.set("modifier", parentCollTask.get("modifier"));

        // 复制 taskfillobjs（清空 fillunits，换成可发任务下级单位节点）
        copyTaskFillObjs(parentCollTask, childCollTask, normalChildren);

        // exeunits：填入可发任务下级单位节点
        setExeUnits(childCollTask, normalChildren);

        // The number is requested last, with every field already set, since the whole object is
        // passed to the code rule service.
        String number = CodeRuleServiceHelper.getNumber("soehrr_collecttask", childCollTask, null);
        childCollTask.set("number", number);

        return childCollTask;
    }

    /**
     * 复制 taskfillobjs entry，fillunits 设为下级可发任务节点列表
     */
    private void copyTaskFillObjs(DynamicObject parentCollTask, DynamicObject childCollTask,
                                  List<TreeNodeDto> normalChildren) {
        DynamicObjectCollection parentFillObjs = parentCollTask.getDynamicObjectCollection("taskfillobjs");
        DynamicObjectCollection childFillObjs = childCollTask.getDynamicObjectCollection("taskfillobjs");
        // The child is rebuilt with exactly one entry per parent entry.
        childFillObjs.clear();

        // 每个 taskfillobj 都重建 fillunits 为下级可发任务节点
        // （即使父任务 fillunits 为空，子任务也需要可发任务节点，兜底场景）
        for (DynamicObject parentEntry : parentFillObjs) {
            DynamicObject childEntry = childFillObjs.addNew();
            // The copy brings the parent's fillunits along; they are cleared right after and
            // replaced.
            HRDynamicObjectUtils.copy(parentEntry, childEntry);
            // 清空所有 fillunits 后，重新填入可发任务下级单位节点
            DynamicObjectCollection fillUnits = childEntry.getDynamicObjectCollection("fillunits");
            fillUnits.clear();
            // With no normal children, each entry is left with no fill units.
            for (TreeNodeDto child : normalChildren) {
                DynamicObject fillUnit = fillUnits.addNew();
                fillUnit.set("fbasedataid", child.getOrg());
            }
        }
    }

    /**
     * 设置 exeunits：将可发任务下级单位节点的 Organization 单据设到 fbasedataid，org 为空的节点跳过
     */
    private void setExeUnits(DynamicObject childCollTask, List<TreeNodeDto> normalChildren) {
        DynamicObjectCollection exeUnits = childCollTask.getDynamicObjectCollection("exeunits");
        // Clearing first makes the result depend only on the given nodes, whether called for the
        // root or for a new child.
        exeUnits.clear();
        for (TreeNodeDto child : normalChildren) {
            DynamicObject orgObj = child.getOrg();
            // Nodes without an org add no execution unit. Example: three children with one null
            // org give two units.
            if (orgObj == null) {
                LOG.warn("AllLevelCollTaskPublishOp.setExeUnits: org is null, orgId={}, skip exeunit",
                        child.getOrgId());
                continue;
            }
            DynamicObject exeUnit = exeUnits.addNew();
            exeUnit.set("fbasedataid", orgObj); // Organization 单据
        }
    }

    /**
     * 发布后，通过查询构造 soehrr_filltask 的过滤条件更新选人节点的 hatchsolution（填的是归属的任务）：
     * <ul>
     * <li>条件1：solution = parentCollTaskId（节点上级任务）</li>
     * <li>条件2：exeunit.id = 当前收单节点的 disunit id</li>
     * <li>条件3：isinsteadtask = false（非替代任务）</li>
     * </ul>
     * <p>
     * 注意：调用时 collTask 已在本操作中完成保存和发布，
     * 直接读取即可获取正确的 ID 和 disunit。
     * </p>
     *
     * @param ctx
     *            包含当前下级 collTask 及其 parentCollTaskId
     */
    private void updateFillTaskHatchsolution(NodeContext ctx) {
        // These values come from the in-memory child, which was saved and published earlier in
        // this transaction.
        long childCollTaskId = ctx.collTask.getLong("id");
        DynamicObject disunit = ctx.collTask.getDynamicObject("disunit");

        // disunit is null only if both the node's org and the parent's disunit were null.
        if (disunit == null) {
            LOG.warn("AllLevelCollTaskPublishOp: updateFillTaskHatchsolution skipped, disunit is null, childCollTaskId={}",
                    childCollTaskId);
            return;
        }

        long disunitId = disunit.getLong("id");

        // 构造查询过滤条件，定位选人节点任务：
        // 1. solution = parentCollTaskId
        // 2. exeunit.id = disunitId
        // 3. isinsteadtask = false
        QFilter filter = new QFilter("solution", "=", ctx.parentCollTaskId)
                .and("exeunit.id", "=", disunitId)
                .and("isinsteadtask", "=", false);

        // Only id and hatchsolution are loaded, which is all the update needs.
        DynamicObject[] fillTasks = FILL_TASK_HELPER.query("id,hatchsolution", filter.toArray());

        if (fillTasks == null || fillTasks.length == 0) {
            LOG.warn(
                    "AllLevelCollTaskPublishOp: no fillTask found for hatchsolution update, " + "parentCollTaskId={}, disunitId={}",
                    ctx.parentCollTaskId, disunitId);
            // No match only logs a warning and leaves the operation running.
            return;
        }

        for (DynamicObject ft : fillTasks) {
            // Every matched fill task is pointed to the same child task and written back in one
            // update call.
            ft.set("hatchsolution", childCollTaskId);
        }
        FILL_TASK_HELPER.update(fillTasks);
        LOG.info("AllLevelCollTaskPublishOp: updated {} fillTask hatchsolution -> childCollTaskId={}",
                fillTasks.length, childCollTaskId);
    }

    /**
     * 以 parentSeq 为 key 建立子节点列表映射（含 instead 节点，顶层节点跳过）
     */
    private static Map<Long, List<TreeNodeDto>> buildChildrenMap(List<TreeNodeDto> treeNodes) {
        // Example: seq 1 (parent 0), seq 2 and seq 3 (parent 1) give {1: [2, 3]}. Children keep
        // their input order, and instead nodes stay in the lists.
        Map<Long, List<TreeNodeDto>> map = new HashMap<>();
        for (TreeNodeDto node : treeNodes) {
            if (node.getParentSeq() == 0L) {
                // Top nodes are left out here because beginOperationTransaction picks them out
                // itself by parentSeq 0.
                continue; // 顶层节点由调用方单独处理
            }
            map.computeIfAbsent(node.getParentSeq(), k -> new ArrayList<>()).add(node);
        }
        return map;
    }
}
