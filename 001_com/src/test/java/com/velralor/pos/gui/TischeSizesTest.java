package com.velralor.pos.gui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.backoffice.BackOffice;
import com.velralor.pos.order.OrderEntryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** From the launcher, one room of 10 tables; on a phone upright, on its side and on a tablet each table shows whole (the grid dragged where needed) and a tap opens it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TischeSizesTest {
    private final String size;

    public TischeSizesTest(String size) {
        this.size = size;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> sizes() {
        return List.of(new Object[]{"w360dp-h640dp-xxhdpi"}, new Object[]{"w640dp-h360dp-land-xxhdpi"}, new Object[]{"w800dp-h1280dp-mdpi"});
    }

    @Test
    public void everyTableOfTheRoomOpens() {
        String[] tables = {"Tisch 1", "Tisch 2", "Tisch 3", "Tisch 4", "Tisch 5", "Tisch 6", "Tisch 7", "Tisch 8", "Tisch 9", "Tisch 10"};
        RuntimeEnvironment.setQualifiers(size);
        FragmentActivity tische = StartPath.toTische(StartPath.launch(), 1234, null, tables);
        for (String table : tables) {
            BackOffice.tap(OrderEntryTest.find(tische.getWindow().getDecorView(), table));
            assertEquals(table, StartPath.started(Bestellung.class).getBundleExtra("ziel").getString("ziel_name"));
        }
    }
}
