package com.velralor.pos.closing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.velralor.pos.gui.Tische;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tische menu "interim report": the X report sums the day's two receipts per payment type and prints them. */
@RunWith(RobolectricTestRunner.class)
public class XReportTest {
    @Test
    public void xReportHoldsTheTwoSums() throws Exception {
        Day.twoPaidTables();
        Tische tische = Day.tische();
        assertEquals("Bar=8.0;Karte=6.0;", Day.xReport(tische));
        List<List<String>> jobs = Day.printJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.toString(), jobs.get(0).containsAll(List.of("Bar 2  8.00", "Karte 1  6.00", "SUMME  14.00")));
    }
}
