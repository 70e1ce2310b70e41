/*
 * Opens the back office's table editor from Tische through the back office menu and checks that
 * its form and list show the stored table.
 */
package com.velralor.pos.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import app.menu.ZielEingabeFragment;
import com.velralor.pos.PosTest;
import com.velralor.pos.R;
import com.velralor.pos.guimenu.MenuZielEingabeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table editor opens on the back office's table, stored with size 4, and lists it. */
@RunWith(RobolectricTestRunner.class)
public class TableEditorTest {
    @Test
    public void tableEditorShowsTheStoredTable() throws Exception {
        // The cast holds only if the screen behind the target-entry button carries a
        // ZielEingabeFragment as its content.
        ZielEingabeFragment z = (ZielEingabeFragment) BackOffice.editor(BackOffice.menu(BackOffice.tische()), R.id.buttonZielEingabe,
                MenuZielEingabeActivity.class).get().contentFragment;
        assertEquals("Tisch 7", z.nameEdit.getText().toString());
        // The stored size of 4 is checked as the spinner's selected position, not as its shown
        // text.
        assertEquals(4, z.sizeSpinner.getSelectedItemPosition());
        assertTrue("table listed", PosTest.texts(z.listView).contains("Tisch 7"));
    }
}
