/*
 * Checks the number and data-strategy checks on save and submit of report classifies. Rows with a
 * forbidden number, or whose strategies share a personbizobj, are refused with their own message
 * and not stored. The operation as a whole still reports success.
 */
package kd.sihc.soehrr.opplugin.rptclassify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class RptClassifyCheckNumberOpTest {

    private static final String CLS = "soehrr_reportclassify";

    private static final String NUMBER_MSG = "编码字段用于生成工作表名称和跨表计算，不可包含中文及以下特殊字符：+-*\\:?/[]<>=!，请重新录入。";

    /**
     * Takes name and personbizobj in pairs. Stream.iterate from 0 in steps of 2, limited to length
     * / 2, gives the pair starts; six arguments give 0, 2 and 4.
     */
    private static List<DynamicObject> strategies(String... nameAndObjs) {
        return Stream.iterate(0, i -> i + 2).limit(nameAndObjs.length / 2)
                .map(i -> TestData.row("datastrategys", "fbasedataid", TestData.row("soehrr_datastrategy",
                        "name", nameAndObjs[i], "personbizobj", nameAndObjs[i + 1])))
                .collect(Collectors.toList());
    }

    @Test
    void illegalNumberAndSharedDataSourceEachGiveTheirMessage() {
        TestData.reset(7L);
        // Row 1 breaks both checks: "-" in its number, and 甲 and 丙 both use hrpi_a. Row 2 has "/".
        // Row 3 is legal, and row 4 uses characters outside the forbidden set.
        DynamicObject[] rows = {
            TestData.row(CLS, "id", 1L, "number", "分类-1",
                    "datastrategys", strategies("甲", "hrpi_a", "乙", "hrpi_b", "丙", "hrpi_a")),
            TestData.row(CLS, "id", 2L, "number", "CLS/2"),
            TestData.row(CLS, "id", 3L, "number", "CLS_3", "datastrategys", strategies("甲", "hrpi_a", "乙", "hrpi_b")),
            // 分类编码不限制 ( ) ^ &
            TestData.row(CLS, "id", 4L, "number", "CLS(4)^&")};

        OperationResult result = OperationServiceHelper.executeOperate("save", CLS, rows, null);

        // Refused rows do not make isSuccess false.
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        // Messages come per row and, within a row, number first and then shared data source.
        assertEquals(Arrays.asList(NUMBER_MSG, "系统取数策略“甲”、“丙”的“数据源”不能相同。", NUMBER_MSG),
                TestData.messages(result));
        // Only rows 3 and 4 were stored.
        assertEquals(Arrays.asList(3L, 4L), Arrays.stream(TestData.query(CLS)).map(c -> c.getLong("id"))
                .collect(Collectors.toList()));

        // Submit applies the same number check to the refused row 2.
        OperationResult submit = OperationServiceHelper.executeOperate("submit", CLS, new DynamicObject[] {rows[1]}, null);
        assertEquals(Collections.singletonList(NUMBER_MSG), TestData.messages(submit));
    }
}
