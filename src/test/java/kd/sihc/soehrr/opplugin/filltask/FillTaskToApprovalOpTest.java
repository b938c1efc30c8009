/*
 * Checks that toapproval on a fill task at bill status A succeeds and stores bill status D; the
 * messages serve as the failure text, so a refusal shows its reasons.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.sihc.soehrr.TestData;

class FillTaskToApprovalOpTest {

    @Test
    void toApprovalStoresBillStatusD() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "A");
        OperationResult result = TestData.run("toapproval", "soehrr_filltask", null, 1L);
        assertTrue(result.isSuccess(), TestData.messages(result).toString());
        assertEquals("D", TestData.load("soehrr_filltask", 1L).getString("billstatus"));
    }
}
