/*
 * Runs the save operation on eight report entities with and without the webapitag_of_datasource
 * option. Rows with sourcetype 1, or any row when the option is "TRUE", are checked; refused rows
 * are not stored. Stored rows get belongdatetime from belongdate, and rows saved with an API flag
 * get sourcetype 2.
 */
package kd.sihc.soehrr.opplugin.soess;

import static kd.sihc.soehrr.TestData.messages;
import static kd.sihc.soehrr.TestData.option;
import static kd.sihc.soehrr.TestData.query;
import static kd.sihc.soehrr.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class SoessReportSaveTest {

    private static final List<String> ENTITIES = List.of("soehrr_awardactuatereport", "soehrr_cashrewardreport",
            "soehrr_centralsalaryrpt", "soehrr_empsalaryreport", "soehrr_levelorgreport",
            "soehrr_manpowercostreport", "soehrr_migrantworkerrpt", "soehrr_sellactuatereport");

    /**
     * Calendar month index 2 is March, so this is 2024-03-05 08:30.
     */
    private static final Date BELONG_DATE = new GregorianCalendar(2024, 2, 5, 8, 30).getTime();

    @BeforeEach
    void setUp() {
        TestData.reset(7L);
    }

    /**
     * A null apiFlag sends an empty option; otherwise the flag string goes in
     * webapitag_of_datasource.
     */
    private static OperationResult save(String entity, String apiFlag, DynamicObject... rows) {
        return OperationServiceHelper.executeOperate("save", entity, rows,
                apiFlag == null ? option() : option("webapitag_of_datasource", apiFlag));
    }

    /** 每个保存：手工来源或开放接口数据才校验，拒绝的行不入库；通过的行补所属时间，接口数据来源改为 2 */
    @Test
    void eachSaveChecksManualOrApiRowsAndStoresTheRest() {
        for (String entity : ENTITIES) {
            // 中央企业工资表校验 creditcode，其余校验 uslcreditcode
            OperationResult plain = save(entity, null,
                    row(entity, "sourcetype", "1", "uslcreditcode", "BAD", "creditcode", "BAD"),
                    row(entity, "sourcetype", "3", "uslcreditcode", "BAD", "creditcode", "BAD",
                            "belongdate", BELONG_DATE));
            // The run succeeds although row 1 is refused.
            assertTrue(plain.isSuccess(), entity);
            assertEquals(1, messages(plain).size(), entity);
            assertTrue(messages(plain).get(0).contains("统一社会信用代码"), entity);
            DynamicObject[] stored = query(entity);
            // Only the sourcetype 3 row is stored; the sourcetype 1 row was checked and refused.
            assertEquals(1, stored.length, entity);
            assertEquals("3", stored[0].getString("sourcetype"), entity);
            // belongdatetime is belongdate written as yyyy-MM-dd HH:mm:ss.
            assertEquals("2024-03-05 08:30:00", stored[0].getString("belongdatetime"), entity);

            // With the flag "TRUE", a sourcetype 3 row is checked too and refused.
            assertFalse(save(entity, "TRUE", row(entity, "sourcetype", "3", "uslcreditcode", "BAD",
                    "creditcode", "BAD")).isSuccess(), entity);
            // A row with no invalid field passes with flag "True", and its existing belongdatetime
            // "old" is not overwritten.
            assertTrue(save(entity, "True", row(entity, "sourcetype", "3", "belongdatetime", "old")).isSuccess());
            stored = query(entity);
            assertEquals(2, stored.length, entity);
            // The second stored row's sourcetype became 2 because it was saved with an API flag.
            assertEquals("2", stored[1].getString("sourcetype"), entity);
            assertEquals("old", stored[1].getString("belongdatetime"), entity);
        }
    }

    /** 每行一条提示，按校验顺序逐行列出失败字段；非身份证类型不校验证件号码 */
    @Test
    void failingFieldsMakeOneMessagePerRowInCheckOrder() {
        String entity = "soehrr_empsalaryreport";
        // Row 1 fails four checks. Row 2 has certificatetype 2, so only birthstr 199002 fails. Row
        // 3 passes every check.
        OperationResult result = save(entity, null,
                row(entity, "sourcetype", "1", "uslcreditcode", "91350100M000100Y44", "certificatetype", "1",
                        "certificate", "110105194912310021", "birthstr", "1990-13",
                        "salarydatetime", "2024-01-01"),
                row(entity, "sourcetype", "1", "certificatetype", "2", "certificate", "BAD",
                        "birthstr", "199002"),
                row(entity, "sourcetype", "1", "uslcreditcode", "91350100M000100Y43", "certificatetype", "1",
                        "certificate", "11010519491231002X", "birthstr", "1990-02",
                        "salarydatetime", "2024-01-01 09:00:00"));
        // Row 1's failures are joined by newlines in check order: credit code, certificate,
        // birthstr, then salarydatetime.
        assertEquals(List.of("子企业统一社会信用代码不是有效的统一社会信用代码。\n"
                + "证件号码不是有效的身份证号码。\n"
                + "出生年月应为有效年月，格式为yyyy-MM。\n"
                + "发薪时间应为有效时间，格式为yyyy-MM-dd HH:mm:ss。",
                "出生年月应为有效年月，格式为yyyy-MM。"), messages(result));
        DynamicObject[] stored = query(entity);
        assertEquals(1, stored.length);
        // The stored row is row 3, the only one that passed.
        assertEquals("1990-02", stored[0].getString("birthstr"));
    }
}
