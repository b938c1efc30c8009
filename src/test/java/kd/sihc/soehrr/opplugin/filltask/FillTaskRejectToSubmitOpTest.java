/*
 * Checks that rejecttosubmit on a fill task at bill status D succeeds and stores bill status G.
 */
package kd.sihc.soehrr.opplugin.filltask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soehrr.TestData;

class FillTaskRejectToSubmitOpTest {

    @Test
    void rejectToSubmitStoresBillStatusG() {
        TestData.reset(7L);
        TestData.save("soehrr_filltask", "id", 1L, "billstatus", "D");
        assertTrue(TestData.run("rejecttosubmit", "soehrr_filltask", null, 1L).isSuccess());
        assertEquals("G", TestData.load("soehrr_filltask", 1L).getString("billstatus"));
    }
}
