/*
 * Tests the collect-task operations save, publish, all-level publish, delete, finish and stop,
 * plus two fill-task operations. Each test builds rows with the row and save helpers and runs an
 * operation by its key through run. It then checks the OperationResult messages and the rows read
 * back with load or query. The task helper supplies a default draft task that each test adapts
 * with extra key/value pairs. fillObj builds the fill-object entries that most of the publish
 * rules inspect.
 */
package kd.sihc.soehrr.opplugin.collecttask;

import static kd.sihc.soehrr.TestData.load;
import static kd.sihc.soehrr.TestData.messages;
import static kd.sihc.soehrr.TestData.option;
import static kd.sihc.soehrr.TestData.query;
import static kd.sihc.soehrr.TestData.row;
import static kd.sihc.soehrr.TestData.run;
import static kd.sihc.soehrr.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;
import kd.sihc.soehrr.common.dto.TreeNodeDto;

class CollectTaskOpTest {

    /**
     * Entity keys for collect tasks, fill tasks and reports; each serves both as the target of run
     * and as the entity to load or query.
     */
    private static final String CT = "soehrr_collecttask";

    private static final String FT = "soehrr_filltask";

    private static final String RPT = "soehrr_report";

    /**
     * JUnit creates a new instance for each test, so today is fixed once per test, and every start
     * or data-end date built as a day offset from it compares consistently within that test.
     */
    private final Date today = new Date();

    @BeforeEach
    void setUp() {
        // Runs before every test, so each test starts from the state reset builds for argument 7L.
        TestData.reset(7L);
    }

    /**
     * The name "Org" plus id is what the publish messages are matched against, for example Org200
     * and Org202.
     */
    private static DynamicObject org(long id) {
        return row("bos_adminorg", "id", id, "name", "Org" + id);
    }

    /**
     * Wraps each org in a row under fbasedataid; exeunits uses the same shape, and ids() reads
     * fbasedataid back.
     */
    private static List<DynamicObject> units(long... ids) {
        return Arrays.stream(ids).mapToObj(id -> row("fillunits", "fbasedataid", org(id))).collect(Collectors.toList());
    }

    /**
     * Defaults the template to 40L, the template id that the report, rapid-access and fill-task
     * rows in these tests refer to.
     */
    private static DynamicObject fillObj(Date dataEndTime, long... unitIds) {
        return fillObj(40L, dataEndTime, unitIds);
    }

    /**
     * repentryid is tplId + 20, so template 40 gives 60, the value the quick-fill test saves on
     * its rapid-access row; every fill object built here belongs to period 50 "Q1" unless the
     * caller replaces belongperiod.
     */
    private static DynamicObject fillObj(long tplId, Date dataEndTime, long... unitIds) {
        return row("taskfillobjs", "rpttpl", row("soehrr_rpttpl", "id", tplId, "name", "Tpl"), "repentryid", tplId + 20,
                "belongperiod", row("bd_period", "id", 50L, "name", "Q1"), "dataendtime", dataEndTime, "fillunits", units(unitIds));
    }

    /**
     * The default task has status A, starts today, has dis unit and org 100, has idlinks equal to
     * its own id, and uses report classify 30 marked cyclic.
     */
    private DynamicObject task(long id, Object... more) {
        List<Object> kv = new ArrayList<>(Arrays.asList("id", id, "status", "A", "ifinform", "1", "year", "2024",
                "starttime", today, "disunit", org(100L), "org", org(100L), "idlinks", String.valueOf(id),
                "reportclassify", row("soehrr_reportclassify", "id", 30L, "iscycrpt", true)));
        // Caller pairs come after the defaults; tests pass keys such as status and starttime here
        // to replace them, and the publish test shows that status B does take effect.
        kv.addAll(Arrays.asList(more));
        return save(CT, kv.toArray());
    }

    /**
     * Both data-end dates of the quick-fill task (today + 1 and today + 2) fall after its start of
     * today. The save still yields a single message, and adding the valid task 3 to the batch adds
     * none.
     */
    @Test
    void saveRefusesQuickFillEndDayAfterStartOnceAndLinksFillTask() {
        task(1L, "isfastautofill", true, "taskfillobjs",
                List.of(fillObj(DateUtils.addDays(today, 1)), fillObj(DateUtils.addDays(today, 2))));
        OperationResult refused = run("save", CT, null, 1L);
        assertFalse(refused.isSuccess());
        assertEquals(1, messages(refused).size());
        task(3L);
        assertEquals(1, messages(run("save", CT, null, 3L, 1L)).size());

        // A null data-end date and one equal to the start day are both accepted.
        task(2L, "isfastautofill", true, "taskfillobjs", List.of(fillObj(null), fillObj(today)));
        save(FT, "id", 5L);
        // The filltask option "5" links the saved collect task to fill task 5, whose hatchsolution
        // becomes collect task id 2.
        OperationResult saved = run("save", CT, option("filltask", "5"), 2L);
        assertTrue(saved.isSuccess(), messages(saved).toString());
        assertEquals(2L, load(FT, 5L).getLong("hatchsolution"));
    }

    /**
     * Task 1 is refused for status B and task 2 for a start date of yesterday; when tasks 3, 1 and
     * 2 are published together, the valid task 3 adds no message, so the batch yields exactly 2.
     */
    @Test
    void publishRefusesWrongStatusOrPastStart() {
        task(1L, "status", "B");
        task(2L, "starttime", DateUtils.addDays(today, -1));
        assertFalse(run("publish", CT, null, 1L).isSuccess());
        assertFalse(run("publish", CT, null, 2L).isSuccess());
        task(3L);
        assertEquals(2, messages(run("publish", CT, null, 3L, 1L, 2L)).size());
        // 只带 id 的行按库中的开始日期校验
        assertFalse(OperationServiceHelper.executeOperate("publish", CT, new DynamicObject[]{row(CT, "id", 2L)}, null).isSuccess());
        // 无开始日期时仍做后续校验
        task(4L, "starttime", null, "isfastautofill", true, "issuefillunitlevel", "1", "taskfillobjs", List.of(fillObj(today)));
        // No soehrr_rapidaccess row exists in this test, which the quick-fill publish test shows
        // is refused with the same setup.
        assertFalse(run("publish", CT, null, 4L).isSuccess());
    }

    /**
     * Reports are matched to a task by year 2024, dis unit 100, period 50 and template 40. Task 1
     * executes at unit 200, whose report is still at B. Task 2 executes at 201, which the
     * fill-unit plan says is filled instead by 202, and 202's report is at A.
     */
    @Test
    void publishRefusesUnconfirmedReportOfUnitOrOfPlanInsteadUnit() {
        task(1L, "exeunits", units(200L), "taskfillobjs", List.of(fillObj(null, 200L)));
        task(2L, "exeunits", units(201L), "taskfillobjs", List.of(fillObj(null, 201L)));
        save(RPT, "year", "2024", "disunit", 100L, "exeunit", org(200L), "belongperiod", row("bd_period", "id", 50L, "name", "Q1"),
                "rpttpl", row("soehrr_rpttpl", "id", 40L, "name", "Tpl"), "reportstatus", "B");
        save(RPT, "year", "2024", "disunit", 100L, "exeunit", org(300L), "belongperiod", row("bd_period", "id", 50L, "name", "Q1"),
                "rpttpl", row("soehrr_rpttpl", "id", 40L, "name", "Tpl"), "reportstatus", "A", "isinsteadtask", true,
                "insteadunit", org(202L));
        // The plan applies to dis unit 100 and classify 30, the classify the default task carries.
        save("soehrr_fillunitplan", "disunit", 100L, "enable", "1", "reportclassify", List.of(row("reportclassify", "fbasedataid", 30L)),
                "entryentity", List.of(row("entryentity", "unit", 201L, "isinsteadtask", true,
                        "insteadunit", List.of(row("insteadunit", "fbasedataid", org(202L))))));
        OperationResult direct = run("publish", CT, null, 1L);
        assertFalse(direct.isSuccess());
        // The message names the unit's own org because its report is unconfirmed.
        assertTrue(messages(direct).get(0).contains("Org200"), messages(direct).toString());
        OperationResult instead = run("publish", CT, null, 2L);
        assertFalse(instead.isSuccess());
        // For task 2, the message names the plan's instead unit 202 rather than 201.
        assertTrue(messages(instead).get(0).contains("Org202"), messages(instead).toString());
        // 报送单已确认后可再次发布
        Arrays.stream(query(RPT)).forEach(report -> {
            // Sets every stored report to C by saving directly to MemoryStore, without running an
            // operation.
            report.set("reportstatus", "C");
            MemoryStore.save(report);
        });
        assertTrue(run("publish", CT, null, 1L).isSuccess());
    }

    @Test
    void publishQuickFillNeedsRapidAccessAndOneDataEndDate() {
        // A data-end date three days back is not after today's start, so only the quick-fill rules
        // are at stake.
        Date end = DateUtils.addDays(today, -3);
        task(1L, "isfastautofill", true, "issuefillunitlevel", "1", "taskfillobjs", List.of(fillObj(40L, end), fillObj(41L, end)));
        OperationResult noRule = run("publish", CT, null, 1L);
        assertFalse(noRule.isSuccess());
        // Two templates without any rapid-access row yield one message, not one for each template.
        assertEquals(1, messages(noRule).size());

        // A single rule for template 40 with repentryid 60, the value fillObj gives template 40,
        // is enough for this task to publish.
        save("soehrr_rapidaccess", "reportconfid", 40L, "repentryid", 60L);
        assertTrue(run("publish", CT, null, 1L).isSuccess());
        // 同一模板的两个期间
        DynamicObject otherPeriod = fillObj(40L, end);
        otherPeriod.set("belongperiod", row("bd_period", "id", 51L, "name", "Q2"));
        task(3L, "isfastautofill", true, "issuefillunitlevel", "1", "taskfillobjs", List.of(fillObj(40L, end), otherPeriod));
        assertTrue(run("publish", CT, null, 3L).isSuccess(), messages(run("publish", CT, null, 3L)).toString());
        task(4L, "isfastautofill", true, "issuefillunitlevel", "1", "taskfillobjs", List.of(fillObj(40L, DateUtils.addDays(today, 1))));
        // Task 4's data-end date is tomorrow; the pair together yields one message in total.
        assertEquals(1, messages(run("publish", CT, null, 1L, 4L)).size());
        // Two different data-end dates (end and end + 1) within one task are refused with a single
        // message.
        task(2L, "isfastautofill", true, "issuefillunitlevel", "1",
                "taskfillobjs", List.of(fillObj(40L, end), fillObj(41L, DateUtils.addDays(end, 1))));
        OperationResult twoEnds = run("publish", CT, null, 2L);
        assertFalse(twoEnds.isSuccess());
        assertEquals(1, messages(twoEnds).size());
    }

    /**
     * parentSeq 0 marks a root node; org is set both as an org row and as an id.
     */
    private static TreeNodeDto node(long seq, long parentSeq, long orgId, boolean instead) {
        TreeNodeDto node = new TreeNodeDto();
        node.setSeq(seq);
        node.setParentSeq(parentSeq);
        node.setOrg(org(orgId));
        node.setOrgId(orgId);
        node.setInsteadTask(instead);
        return node;
    }

    /**
     * The plan says unit 204 is filled instead by 205. The tree has root 201 with children 202 and
     * 203, plus a second root 204 with no children.
     */
    @Test
    void allLevelPublishCreatesChildTaskFillTasksReportsAndInsteadCopies() {
        // Code rules with prefix CT or FT and length 3 give numbers such as CT001.
        save("bos_coderule", "bizobject", CT, "prefix", "CT", "length", 3L);
        save("bos_coderule", "bizobject", FT, "prefix", "FT", "length", 3L);
        save("soehrr_fillunitplan", "disunit", 100L, "enable", "1", "reportclassify", List.of(row("reportclassify", "fbasedataid", 30L)),
                "entryentity", List.of(row("entryentity", "unit", 204L, "insteadunit", List.of(row("insteadunit", "fbasedataid", 205L)))));
        task(1L, "taskfillobjs", List.of(fillObj(null)));
        // 根 A 下有 B（下有 C、D）和叶子 E
        ArrayList<TreeNodeDto> tree = new ArrayList<>(List.of(node(1, 0, 201L, false), node(2, 1, 202L, false),
                node(3, 1, 203L, false), node(4, 0, 204L, false)));
        // The tree travels Base64-serialized in the allLevel_treeNodes option.
        OperationResult result = run("alllevelpublish", CT, option("allLevel_treeNodes", SerializationUtils.serializeToBase64(tree)), 1L);
        assertTrue(result.isSuccess(), messages(result).toString());

        // Only one new collect task is expected, for node 201, the one node with children.
        DynamicObject child = Arrays.stream(query(CT)).filter(t -> t.getLong("id") != 1L).findFirst().orElseThrow();
        long childId = child.getLong("id");
        // idlinks chains the parent id and the child id, for example "1,2" when the child gets id
        // 2.
        assertEquals("1," + childId, child.getString("idlinks"));
        assertEquals(1L, child.getLong("tasksource"));
        assertEquals(201L, child.getLong("disunit"));
        assertEquals("CT001", child.getString("number"));
        // The child's exeunits are the children of 201 in tree order; ids() keeps the stored
        // order, so the order is part of the check.
        assertEquals(List.of(202L, 203L), ids(child.getDynamicObjectCollection("exeunits")));
        assertEquals(List.of(202L, 203L), ids(child.getDynamicObjectCollection("taskfillobjs").get(0).getDynamicObjectCollection("fillunits")));
        assertEquals("B", child.getString("status"));
        // The parent task also moves to status B.
        assertEquals("B", load(CT, 1L).getString("status"));

        DynamicObject[] fillTasks = query(FT);
        // Each fill task is keyed as solution:exeunit:isinsteadtask:insteadunit, and both sides
        // are sorted so the order does not matter. Task 1 gets rows for 201, for 204 and an
        // instead copy 204 via 205, and the child gets 202 and 203.
        assertEquals(Stream.of("1:201:false:0", "1:204:false:0", "1:204:true:205", childId + ":202:false:0", childId + ":203:false:0")
                        .sorted().collect(Collectors.toList()),
                Arrays.stream(fillTasks).map(t -> t.getLong("solution") + ":" + t.getLong("exeunit") + ":" + t.getBoolean("isinsteadtask")
                        + ":" + t.getLong("insteadunit")).sorted().collect(Collectors.toList()));
        assertTrue(Arrays.stream(fillTasks).allMatch(t -> "A".equals(t.getString("billstatus")) && "A".equals(t.getString("taskstatus"))
                && t.getLong("rpttpl") == 40L && t.getString("billno").startsWith("FT")));
        // All five bill numbers differ.
        assertEquals(5, Arrays.stream(fillTasks).map(t -> t.getString("billno")).distinct().count());
        DynamicObject taskOfB = Arrays.stream(fillTasks).filter(t -> t.getLong("solution") == 1L && t.getLong("exeunit") == 201L)
                .findFirst().orElseThrow();
        // The fill task for 201 under task 1 points at the child collect task it gave rise to.
        assertEquals(childId, taskOfB.getLong("hatchsolution"));

        DynamicObject[] reports = query(RPT);
        // One report per fill task.
        assertEquals(5, reports.length);
        // Each report carries A, period 50 and a dis unit, and it matches a fill task on filltask
        // id, exeunit and insteadunit.
        assertTrue(Arrays.stream(reports).allMatch(r -> "A".equals(r.getString("reportstatus")) && r.getLong("belongperiod") == 50L
                && r.getLong("disunit") != 0L && Arrays.stream(fillTasks).anyMatch(t -> t.getLong("id") == r.getLong("filltask")
                && t.getLong("exeunit") == r.getLong("exeunit") && t.getLong("insteadunit") == r.getLong("insteadunit"))));
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong("fbasedataid")).collect(Collectors.toList());
    }

    /**
     * Both a missing tree option and an empty list are refused, and nothing is stored: the task
     * stays at A and no fill task exists.
     */
    @Test
    void allLevelPublishWithoutTreeCancelsAndSavesNothing() {
        task(1L, "taskfillobjs", List.of(fillObj(null)));
        assertFalse(run("alllevelpublish", CT, null, 1L).isSuccess());
        assertFalse(run("alllevelpublish", CT, option("allLevel_treeNodes",
                SerializationUtils.serializeToBase64(new ArrayList<TreeNodeDto>())), 1L).isSuccess());
        assertEquals(1, query(CT).length);
        assertEquals("A", load(CT, 1L).getString("status"));
        assertEquals(0, query(FT).length);
    }

    /**
     * Deleting task 1 clears the hatchsolution of fill task 5, which points at it, back to 0,
     * while fill task 6 still points at 9.
     */
    @Test
    void deleteClearsHatchsolutionPointingAtDeletedTasks() {
        task(1L);
        save(FT, "id", 5L, "hatchsolution", 1L);
        save(FT, "id", 6L, "hatchsolution", 9L);
        assertTrue(run("delete", CT, null, 1L).isSuccess());
        assertEquals(0L, load(FT, 5L).getLong("hatchsolution"));
        assertEquals(9L, load(FT, 6L).getLong("hatchsolution"));
        assertEquals(0, query(CT).length);
    }

    /**
     * Finish affects only rows of collect task 1: report 10 moves to C and report 11 of solution 2
     * stays B. A data record is kept only for fill task 5, the one at C with content.
     */
    @Test
    void finishConfirmsReportsSavesDataRecordsAndSyncsF() {
        task(1L);
        save(FT, "id", 5L, "solution", 1L, "billstatus", "C", "reportcontent_tag", "x");
        save(FT, "id", 6L, "solution", 1L, "billstatus", "A");
        save(RPT, "id", 10L, "solution", 1L, "filltask", 5L, "reportstatus", "B");
        save(RPT, "id", 11L, "solution", 2L, "filltask", 7L, "reportstatus", "B");
        // gzxcdata rows are chosen by collecttask; row 20 moves to F and row 21 of task 2 is left
        // as it is.
        save("soehrr_gzxcdata", "id", 20L, "collecttask", 1L, "filltask", 5L, "reportstatus", "B");
        save("soehrr_gzxcdata", "id", 21L, "collecttask", 2L, "filltask", 7L, "reportstatus", "B");
        assertTrue(run("finish", CT, null, 1L).isSuccess());
        assertEquals("C", load(RPT, 10L).getString("reportstatus"));
        assertEquals("B", load(RPT, 11L).getString("reportstatus"));
        DynamicObject[] recs = query("soehrr_reportdatarec");
        assertEquals(1, recs.length);
        assertEquals(5L, recs[0].getLong("filltask"));
        assertEquals("F", load("soehrr_gzxcdata", 20L).getString("reportstatus"));
        assertEquals("B", load("soehrr_gzxcdata", 21L).getString("reportstatus"));
    }

    @Test
    void stopStopsReportsOfTasksAndSolutionsAndSyncsDOnlyWithOption() {
        task(1L);
        save(RPT, "id", 10L, "solution", 1L, "reportstatus", "B");
        save(RPT, "id", 11L, "solution", 2L, "reportstatus", "A");
        save(RPT, "id", 12L, "solution", 2L, "reportstatus", "C");
        save(RPT, "id", 13L, "solution", 3L, "reportstatus", "A");
        save("soehrr_gzxcdata", "id", 20L, "filltask", 5L, "reportstatus", "B");
        save("soehrr_gzxcdata", "id", 21L, "filltask", 6L, "reportstatus", "B");
        // Without the SOEHRR_DISREP_TASK option, report 10 keeps status B.
        assertTrue(run("stop", CT, null, 1L).isSuccess());
        assertEquals("B", load(RPT, 10L).getString("reportstatus"));

        // The option lists fill task 5 under solution 2, so the reports of solution 2 are handled
        // alongside those of task 1.
        ArrayList<DynamicObject> fillTasks = new ArrayList<>(List.of(row(FT, "id", 5L, "solution", 2L)));
        assertTrue(run("stop", CT, option("SOEHRR_DISREP_TASK", SerializationUtils.serializeToBase64(fillTasks)), 1L).isSuccess());
        // The expected list follows the reports in save order 10 to 13. Reports 10 and 11 move to
        // E, while 12 (already C) and 13 (solution 3) keep their status.
        assertEquals(List.of("E", "E", "C", "A"), Arrays.stream(query(RPT)).map(r -> r.getString("reportstatus")).collect(Collectors.toList()));
        // Only the gzxcdata row of fill task 5, the task named in the option, moves to D.
        assertEquals("D", load("soehrr_gzxcdata", 20L).getString("reportstatus"));
        assertEquals("B", load("soehrr_gzxcdata", 21L).getString("reportstatus"));
    }

    /**
     * Both operations on fill task 5 succeed with an empty message list.
     */
    @Test
    void sumPublishAndUrgentRun() {
        save(FT, "id", 5L, "billstatus", "A", "taskstatus", "A", "solution", 1L);
        for (String operateKey : List.of("sumpublish", "urgent")) {
            OperationResult result = run(operateKey, FT, null, 5L);
            assertTrue(result.isSuccess());
            assertEquals(List.of(), messages(result));
        }
    }
}
