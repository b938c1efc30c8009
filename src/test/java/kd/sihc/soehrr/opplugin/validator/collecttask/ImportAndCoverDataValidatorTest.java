/*
 * Checks that importdata on fill tasks judges each task by the billstatus stored for its id, not
 * by the row passed in. Tasks in A, G and F pass with no message; C and D are each refused with
 * one message.
 */
package kd.sihc.soehrr.opplugin.validator.collecttask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soehrr.TestData;

class ImportAndCoverDataValidatorTest {

    @Test
    void importDataChecksStoredStatusOfEachTask() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "A");
        TestData.save("soehrr_filltask", "id", 2L, "billstatus", "G");
        TestData.save("soehrr_filltask", "id", 3L, "billstatus", "F");
        TestData.save("soehrr_filltask", "id", 4L, "billstatus", "C");
        TestData.save("soehrr_filltask", "id", 5L, "billstatus", "D");
        // Three allowed statuses in one call must give an empty message list.
        assertEquals(List.of(), TestData.messages(TestData.run("importdata", "soehrr_filltask", null, 1L, 2L, 3L)));
        // 传入的行仍为暂存，库中已上报
        DynamicObject stale = TestData.load("soehrr_filltask", 4L);
        // The passed row says "A" but task 4 is still "C" in the store, so it is refused; task 5
        // ("D") adds a second message, for two in total.
        stale.set("billstatus", "A");
        assertEquals(2, TestData.messages(OperationServiceHelper.executeOperate("importdata", "soehrr_filltask",
                new DynamicObject[]{stale, TestData.load("soehrr_filltask", 5L)}, null)).size());
    }
}
